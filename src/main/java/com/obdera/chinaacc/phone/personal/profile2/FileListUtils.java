/*
 * Lists a directory's entries sorted by name or modification time, ascending or descending, and
 * sorts file names into a few numeric type groups by their extension text.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListUtils {
	
	public static List<File> sortFiles(File dir, final int sortType, final boolean ascending) {
		File[] entries = dir.listFiles();
		List<File> fileList = null;
		// listFiles returns null for a path that is not a directory or on an I/O error, and both
		// that and an empty folder give an empty list.
		if (entries != null && entries.length >= 1) {
			// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
			// remove entries.
			fileList = Arrays.asList(entries);
			Collections.sort(fileList, new Comparator() {

				@Override
				public int compare(Object file1, Object file2) {
					return compareFiles((File) file1, (File) file2);
				}
			
			public int compareFiles(File file1, File file2) 
			{				
				int result;
				// 2：按修改时间排序，否则按名称排序
				if (2 == sortType)
				{
					long diff = file1.lastModified() - file2.lastModified();
					// Only the sign of the long difference is kept, so large time gaps cannot
					// overflow an int result.
					result = diff < 0 ? -1 : (diff > 0 ? 1 : 0);
				}
				else 
				{
					// Any sortType other than 2 sorts by name, ignoring case.
					result = file1.getName().compareToIgnoreCase(file2.getName());
				}
				if (ascending == false)
				{
					result = -result;
				}
				return result;
			}
		});
		} else {
			fileList = new ArrayList<File>(0);
		}

		return fileList;
	
	}	

	/**
	 * 根据名称  返回类型
	 */
	public static int getFileType(String name){
		int type = 0;
		
		// Matches the text anywhere in the name, tested in this order: "a.txt.zip" gives 1 and
		// "notes.xmlx" gives 2. Names matching none of the groups give 0.
		if (name.contains(".db")||name.contains(".zip")) {
			type = 1;
		}else if (name.contains(".xml")||name.contains(".txt")) {
			type = 2;
		}else if (name.contains(".amr")||name.contains(".mp4")) {
			type = 3;
		}
		
		return type;
	}
}
