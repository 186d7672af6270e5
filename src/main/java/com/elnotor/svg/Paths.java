/*
 * Loads one raw XML resource into a list of Path objects. A pull parser walks the start tags: an
 * svg tag sets the size from its width and height. Each later path tag becomes a Path built from
 * its fill, opacity, shadow and d attributes and the latest size. Order matters: a path before any
 * svg tag gets a null size and so no segments, and a second svg tag changes the size only for
 * paths after it.
 */
package com.elnotor.svg;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class Paths extends ArrayList<Path> {

    private final String LOG_TAG = this.getClass().getSimpleName();

    private Size size;

    public Paths(Context context, int resId) {
        parseData(context, resId);
    }

    protected void parseData(final Context context, final int resId) {
        // A null context or a resource id of 0 leaves the list empty.
        if (context != null && resId != 0) {
            try (InputStream is = context.getResources().openRawResource(resId)) {

                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(is, null);
                int eventType = parser.getEventType();

                String name;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            if (StringUtils.equalsIgnoreCase(name, "svg")) {
                                String width = parser.getAttributeValue(null, "width");
                                String height = parser.getAttributeValue(null, "height");
                                size = new Size(Utils.parseInt(width, 1), Utils.parseInt(height, 1));
                            } else if (StringUtils.equalsIgnoreCase(name, "path")) {
                                String fill = parser.getAttributeValue(null, "fill");
                                String opacity = parser.getAttributeValue(null, "opacity");
                                String shadow = parser.getAttributeValue(null, "shadow");
                                String data = parser.getAttributeValue(null, "d");

                                Path path = new Path(fill, opacity, shadow, data, size);
                                this.add(path);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
            }
        }
    }

}
