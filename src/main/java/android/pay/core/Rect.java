/*
 * Plain integer rectangle; right is a stored field and is not computed from x and width.
 */
package android.pay.core;

// 矩形区域; right is x + width, set by whoever sets the others.
public class Rect {
	public int x, y, width, height, right;
}
