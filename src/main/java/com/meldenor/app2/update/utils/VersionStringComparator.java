/*
 * Orders version strings by splitting them on runs of non-alphanumeric characters and comparing
 * the pieces left to right, numerically when both parse as int, so "1.10" sorts after "1.9"; null
 * sorts first, and so does a version that is a prefix of the other.
 */
package com.meldenor.app2.update.utils;

import java.util.Comparator;

public class VersionStringComparator implements Comparator<String> {
	public static final int COMPULSORY = 1;

	@Override
	public int compare(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return 0;
		} else if (str1 == null) {
			return -1;
		} else if (str2 == null) {
			return 1;
		} else {
			String[] components1 = str1.split("[^a-zA-Z0-9]+");
			String[] components2 = str2.split("[^a-zA-Z0-9]+");

			int len = Math.min(components1.length, components2.length);

			for (int i = 0; i <= len; ++i) {
				if (i == components1.length) {
					return i == components2.length ? 0 : -1;
				} else if (i == components2.length) {
					return 1;
				}

				// A piece that doesn't parse as an int keeps MAX_VALUE, so letters sort after a
				// number.
				int value1 = Integer.MAX_VALUE;
				int value2 = Integer.MAX_VALUE;

				try {
					value1 = Integer.parseInt(components1[i]);
				} catch (Exception ex) {
				}

				try {
					value2 = Integer.parseInt(components2[i]);
				} catch (Exception ex) {
				}

				if (value1 != value2) {
					return value1 - value2;
				} else {
					// Equal values with different text, such as "01" and "1", are split by
					// String.compareTo.
					int ret = components1[i].compareTo(components2[i]);

					if (ret != 0) {
						return ret;
					}
				}
			}
		}

		return 0;
	}
}
