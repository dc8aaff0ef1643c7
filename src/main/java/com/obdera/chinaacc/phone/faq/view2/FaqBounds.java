/*
 * Serializable holder of four integer rectangle edges.
 */
package com.obdera.chinaacc.phone.faq.view2;

import java.io.Serializable;

public class FaqBounds implements Serializable {

	public int left;
	
	public int top;
	
	public int right;
	
	public int bottom;

}
