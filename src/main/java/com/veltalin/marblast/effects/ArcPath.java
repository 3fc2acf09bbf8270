package com.veltalin.marblast.effects;

/**
 * An ArcPath is a quadratic curve, or a straight line, that can be
 * walked along by arc length.
 */
public class ArcPath
{
	private int x0, y0;
	private int x1, y1;
	private int cx, cy;
	
	private float quadC;
	private float quadB;
	private float quadA;
	
	private int dx, dy;
	private int ddx, ddy;
	
	private boolean straight;
	
	private float length = 0;
	
	/// In case we're dealing with a straight line.
	private float angle;
	
	public ArcPath(int x0, int y0, int cx, int cy, int x1, int y1)
	{
		this.x0 = x0;
		this.y0 = y0;
		this.cx = cx;
		this.cy = cy;
		this.x1 = x1;
		this.y1 = y1;
		
		// Cross product of the offsets from the control point. Zero means all three points are
		// collinear, which is handled as a straight line.
		if ((x0 - cx) * (y1 - cy) != (x1 - cx) * (y0 - cy))
		{
			straight = false;
		
			// B'(t) = dx + 2t·ddx (likewise for y), so |B'(t)|² = quadA·t² + quadB·t + quadC.
			ddx = x0 - (2 * cx) + x1;
			ddy = y0 - (2 * cy) + y1;

			dx = 2 * cx - 2 * x0;
			dy = 2 * cy - 2 * y0;
			
			// Non-collinear points keep ddx and ddy from both being zero, so quadA > 0 as
			// arcLength requires.
			quadA = 4 * (ddx * ddx + ddy * ddy);
			quadB = 4 * (ddx * dx + ddy * dy);
			quadC = (dx * dx + dy * dy);
			
			length = (float) arcLength(1.0);
		}
		else 
		{
			straight = true;
			int dx1 = x1 - x0;
			int dy1 = y1 - y0;
			length = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
			angle = (float) Math.atan2(dy1, dx1);
		}
	}
	
	/**
	 * Get the length of the arc at given parameter.
	 */
	double arcLength(double t)
	{
		// Closed-form integral of sqrt(quadA·t² + quadB·t + quadC) from 0 to t.
		double sqrtC = Math.sqrt(quadC);
		double sqrtA = Math.sqrt(quadA);
		double sqrtBeta = Math.sqrt(quadC + (quadB + quadA * t) * t);
		double a = quadA * 2.0f * t * sqrtBeta + quadB * (sqrtBeta - sqrtC);
		
		double b = Math.log(quadB + 2.0 * sqrtA * sqrtC);
		b -= Math.log((quadB + 2.0f * quadA * t) + sqrtBeta * (2.0 * sqrtA));
		b *= (quadB * quadB - 4.0f * quadA * quadC);
		return (a * (2.0 * sqrtA) + b) / (8.0 * Math.pow(quadA, 1.5));
	}
	
	/**
	 * Newton iteration for the curve parameter whose arc length equals
	 * the given length, starting from the given parameter.
	 */
	double solveParameter(double position, double length)
	{
		// Newton step t -= (arcLength(t) − target) / |B'(t)|, repeated until t moves by less than
		// 1e-6.
		double previousparm = position;
		double arclen = arcLength(position);
		double disc = speedAt(position);
		position = previousparm - (arclen - length) / disc;
		while (Math.abs(previousparm - position) >= 0.000001)
		{
			previousparm = position;
			arclen = arcLength(position);
			disc = speedAt(position);
			position = previousparm - (arclen - length) / disc;
		}
		return position;
	}
	
	/**
	 * Return the total length of the arc, so that we can move at different speeds along 
	 * the arc.
	 */
	public float getLength()
	{
		return length;
	}
	
	/**
	 * Write the point and the tangent angle at the given arc length into coords.
	 */
	public void pointAt(float arcLength, float[] coords)
	{
		if (!straight)
		{
			// Calculate approx parameter match along the path.
			double position = arcLength / getLength();
		
			double t = solveParameter(position, arcLength); 
			
			double xA = (1 - t) * (1 - t) * x0;
			double xB = 2 * ( 1 - t) * t * cx;
			double xC = t * t * x1;
			
			double yA = (1 - t) * (1 - t) * y0;
			double yB = 2 * ( 1 - t) * t * cy;
			double yC = t * t * y1;
			
			coords[0] = (float) (xA + xB + xC);
			coords[1] = (float) (yA + yB + yC);

			// Tangent direction between the two interpolated control points at t.
	        double abX = x0 + t * (cx - x0);
	        double abY = y0 + t * (cy - y0);

	        double bcX = cx + t * (x1 - cx);
	        double bcY = cy + t * (y1 - cy);
			
			// The segment between the two de Casteljau points at t lies along the curve's tangent.
			coords[2] = (float) Math.atan2(bcY - abY, bcX - abX);
		}
		else 
		{
			// Straight case: linear interpolation by the fraction of total length, with a constant
			// angle.
			coords[0] = x0 + (x1 - x0) * arcLength / length;
			coords[1] = y0 + (y1 - y0) * arcLength / length;
			coords[2] = angle;
		}
	}
	
	double speedAt(double parameter)
	{
		// |B'(t)|, the arc length's derivative, used as the Newton slope.
		return Math.sqrt(quadA * parameter * parameter + quadB * parameter + quadC);
	}
}
