/*
 * Draws GraphView onto a recording Canvas and counts the data segments it gets: a line of n points
 * gives n - 1 segments, and bars give one segment per value. The helpers build a 600 px wide graph
 * with 20 px top and bottom padding, not animated unless a test turns animation on, and measure
 * and lay it out before any draw. Each draw uses a fresh DataLines, so each count covers exactly
 * one frame.
 */
package com.ixdalio.meteo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The charts page's graph: lines and bars of one or more data sets over 24 hours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraphViewTest {

	/** Keeps the data lines: red lines, and bars (drawn with a gradient). */
	private static class DataLines extends Canvas {
		/**
		 * One entry per recorded segment, as {startX, startY, stopX, stopY}.
		 */
		final List<float[]> lines = new ArrayList<>();

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			// Red is the colour set() gives every data set, so red lines are data segments; any
			// other line without a shader is not recorded.
			if (paint.getShader() != null || paint.getColor() == Color.RED) {
				lines.add(new float[] {startX, startY, stopX, stopY});
			}
		}
	}

	private static GraphView.DataSet set(int count) {
		List<Float> values = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Values cycle through 5 to 11, so the set is not flat.
			values.add(5f + i % 7);
		}
		return new GraphView.DataSet(values.iterator(), "Temperature", "°C", Color.RED);
	}

	private static GraphView graph(boolean bars, int height, GraphView.DataSet... sets) {
		GraphView graph = new GraphView(RuntimeEnvironment.getApplication());
		// The padding matters to the last test: a 30 px high graph leaves 30 - 20 - 20 = -10 px
		// between the paddings.
		graph.setPadding(0, 20, 0, 20);
		graph.setAnimated(false);
		graph.setDataSets(Arrays.asList(sets).iterator(), bars);
		graph.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 600, height);
		return graph;
	}

	private static List<float[]> draw(GraphView graph) {
		DataLines canvas = new DataLines();
		graph.draw(canvas);
		return canvas.lines;
	}

	@Test
	public void newOrShorterDataIsDrawnToTheEndOfEachSet() {
		GraphView graph = graph(false, 400, set(24));
		// 24 points give 24 - 1 = 23 segments; the counts below follow the same rule for each set:
		// 8 points give 7, and sets of 8 and 4 give 7 + 3.
		assertEquals(23, draw(graph).size());
		graph.setDataSets(Arrays.asList(set(8)).iterator());
		assertEquals(7, draw(graph).size());
		graph.setDataSets(Arrays.asList(set(8), set(4)).iterator());
		assertEquals(7 + 3, draw(graph).size());
		graph.setAnimated(true);
		graph.setDataSets(Arrays.asList(set(8)).iterator());
		assertEquals("the animation starts again from the first point", 0, draw(graph).size());
	}

	@Test
	public void anEmptySetOrMoreThan24PointsAreDrawnWithoutCrashing() {
		assertEquals(0, draw(graph(false, 400, set(0))).size());
		// 25 points give 24 segments by the n - 1 rule, and an empty set gives none.
		assertEquals(24, draw(graph(false, 400, set(25))).size());
	}

	@Test
	public void barsOfTwoSetsStandSideBySide() {
		List<float[]> bars = draw(graph(true, 400, set(8), set(8)));
		assertEquals(16, bars.size());
		for (int i = 0; i < 8; i++) {
			// The indexing expects the eight bars of the first set to be recorded before the eight
			// of the second, bar i of the first lying left of bar i of the second.
			assertTrue(bars.get(i)[0] < bars.get(8 + i)[0]);
		}
	}

	@Test
	public void aGraphLowerThanItsPaddingIsLaidOutWithoutHanging() throws InterruptedException {
		Thread layout = new Thread(() -> draw(graph(false, 30, set(24))));
		// a hanging layout would keep its thread busy: it must not keep the tests from ending
		layout.setDaemon(true);
		layout.start();
		// Waits at most 60 s; a thread still alive after that counts as a hang and fails the test.
		layout.join(60000);
		assertFalse(layout.isAlive());
	}
}
