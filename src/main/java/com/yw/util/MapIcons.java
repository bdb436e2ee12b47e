/*
 * Picks a device's marker icon by status and turns it to the course, and names the compass point
 * nearest a course.
 */
package com.yw.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.yw.acsh.icar.R;

/** The device marker's icon and the names of the headings. */
public class MapIcons {

	private static final int[]	STATUS_ICONS	= { R.drawable.marker_0, R.drawable.marker_1, R.drawable.marker_2, R.drawable.marker_3, R.drawable.marker_4 };
	private static final int[]	DIRECTIONS		= { R.string.north, R.string.northeast, R.string.east, R.string.southeast, R.string.south, R.string.southwest, R.string.west,
			R.string.northwest };

	/** The icon of the status (0 to 4, see DeviceInfo.status), turned clockwise to the course in degrees. */
	public static Bitmap getMarkerIcon(int course, int status) {
		// A status outside 0 to 4 throws ArrayIndexOutOfBoundsException, and the icon is decoded
		// again on every call.
		Bitmap icon = BitmapFactory.decodeResource(Application.getInstance().getResources(), STATUS_ICONS[status]);
		Matrix turn = new Matrix();
		turn.setRotate(course);
		// The result is the bounding box of the turned icon, so at 45 degrees it is larger than
		// the source, with the same centre.
		return Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), turn, true);
	}

	/** The string id of the compass point nearest to the course, each covering 45 degrees. */
	public static int getDirectionName(int course) {
		// The double modulo maps negative courses into 0 to 359. For example, -30 gives 330, and
		// 330 / 45 = 7.33 rounds to 7, northwest; 350 rounds to 8, which % 8 turns back into
		// north.
		return DIRECTIONS[(int) Math.round(((course % 360 + 360) % 360) / 45.0) % 8];
	}
}
