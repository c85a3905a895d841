// Stand-in for the SenseTime liveness helper (com.sensetime.liveness.util.LivenessUtils): the folder
// a liveness check writes its files to (ending with a separator) and the lists of its files.
package com.sensetime.liveness.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LivenessUtils {
	public static String storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/liveness/";

	/** Names of the files in the folder, sorted; empty when there are none. */
	public static List<String> getListName(String folder) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile())
					names.add(f.getName());
			}
		}
		Collections.sort(names);
		return names;
	}

	/** Names of the ".jpg" images in the folder, sorted. */
	public static List<String> getImageListName(String folder) {
		List<String> images = new ArrayList<String>();
		for (String name : getListName(folder)) {
			if (name.toLowerCase().endsWith(".jpg"))
				images.add(name);
		}
		return images;
	}
}
