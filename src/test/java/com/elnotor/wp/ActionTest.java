/*
 * Tests that Action reads its drawing from XML: the design size, each shape's size and origin from
 * margins and alignment, translations as fractions of the design width, and which storyboard
 * animations are kept. parse hands the XML to Action through a Context whose Resources return that
 * text for any raw resource id.
 */
package com.elnotor.wp;

import static org.junit.Assert.assertEquals;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	/** Parses the given action XML as if it were the raw resource. */
	private static Action parse(final String xml) {
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		// Built on the application's assets, metrics and configuration so other resource lookups
		// still work; only openRawResource is replaced, and it ignores the id, so the id 1 passed
		// to Action gets this XML.
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			}
		};
		// The wrapper is what gives Action the patched Resources.
		return new Action(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		}, 1);
	}

	@Test
	public void wideDesignPlacesCentredPathAndTranslatesByWidth() {
		Action action = parse("<ActionBase DesignWidth=\"200\" DesignHeight=\"100\">"
				+ "<Rectangle Name=\"figure\" Margin=\"10,20,30,40\" Height=\"20\" VerticalAlignment=\"Center\" Fill=\"#FF000000\">"
				+ "<Rectangle.RenderTransform><CompositeTransform TranslateX=\"50\"/></Rectangle.RenderTransform>"
				+ "</Rectangle><Rectangle Name=\"badge\" Width=\"40\" Margin=\"0,0,30,0\" HorizontalAlignment=\"Right\" Fill=\"#FF000000\"/>"
				+ "</ActionBase>");

		assertEquals(200f, action.getSize().width, 0f);
		assertEquals(100f, action.getSize().height, 0f);
		Path path = action.getPaths().get(0);
		// Margins of 10 left and 30 right on a 200-wide design leave 200 - 10 - 30 = 160 for a
		// rectangle with no Width.
		assertEquals(160f, path.getSize().width, 0f);
		// Centred between the top and bottom margins: (100 - 20 + 20 - 40) / 2.
		assertEquals(30f, path.getOrigin().y, 0f);
		// TranslateX 50 over the design width 200 is stored as 50 / 200 = 0.25.
		assertEquals(0.25f, path.getTransforms().get(0).value, 0f);
		// A given Width is kept, and right alignment places it by the right margin.
		Path badge = action.getPaths().get(1);
		assertEquals(40f, badge.getSize().width, 0f);
		// 200 - 30 - 40 = 130: the design width less the right margin and the badge's own width.
		assertEquals(130f, badge.getOrigin().x, 0f);
	}

	@Test
	public void unknownAndEmptyPropertiesAreSkippedAndOneShotPlaysOnce() {
		Action action = parse("<ActionBase DesignWidth=\"100\" DesignHeight=\"100\"><Storyboard>"
				+ "<DoubleAnimation Storyboard.TargetName=\"figure\" Storyboard.TargetProperty=\"Rotation\" Duration=\"0:0:1\" From=\"0\" To=\"90\"/>"
				+ "<DoubleAnimationUsingKeyFrames Storyboard.TargetName=\"figure\" Storyboard.TargetProperty=\"(UIElement.Blur)\">"
				+ "<EasingDoubleKeyFrame KeyTime=\"0:0:0.5\" Value=\"3\"/></DoubleAnimationUsingKeyFrames>"
				+ "<DoubleAnimationUsingKeyFrames Storyboard.TargetName=\"figure\" Storyboard.TargetProperty=\"\">"
				+ "<EasingDoubleKeyFrame KeyTime=\"0:0:0.5\" Value=\"3\"/></DoubleAnimationUsingKeyFrames>"
				+ "</Storyboard><Rectangle Name=\"figure\" Height=\"50\" Fill=\"#FF000000\"/></ActionBase>");

		ObjectAnimator animator = action.getPaths().get(0).getAnimator();
		// Of the three animations only the Rotation one is kept; the Blur property and the empty
		// property are dropped without an error.
		assertEquals(1, animator.getValues().length);
		// The Rotation property becomes the animator's lowercase rotation.
		assertEquals("rotation", animator.getValues()[0].getPropertyName());
		// The XML sets no repeat, so the storyboard plays once.
		assertEquals(0, animator.getRepeatCount());
	}
}
