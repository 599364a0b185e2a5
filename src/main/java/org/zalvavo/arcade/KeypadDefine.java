/*
 * Shared pad constants: square side in pixels, pad indices, and their count.
 */
package org.zalvavo.arcade;

public interface KeypadDefine 
{
	public final int SIZE = 50;
	public final int PAD_A = 0;
	public final int PAD_B = 1;
	public final int PAD_C = 2;
	public final int PAD_ABC = 3;	
	public final int PAD_COUNT = PAD_ABC + 1;
}
