/*
 * Descriptive data for one item; its tag list starts empty rather than null.
 */
package com.obdera.classroom.listen;

import java.util.ArrayList;
import java.util.List;

public class DetailInfo extends BaseInfo{
	public String title;
	public String subtitle;
	public String cover;
	public String author;
	public List<String> tags = new ArrayList<String>();
	public String link;
	public String summary;
}
