/*
 * Models one placed bitmap with a center, scale, rotation and flip flags, drawn through canvas
 * transforms. move and setScale cache a half-diagonal length and angle; corner queries combine
 * these with the current rotation, and the corners feed containsPoint through a polygon,
 * isNearHandle through a distance check, and drawBorder directly.
 */
package com.qualator.lib.piston.internal.ui.widget.edit.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class EditItem {
	
	//touch radius for triggering actions
	public final int touchRadius=50;


	public boolean selected;

	public Point center = new Point();

	public float rotation;

	public float scale = 1.0f;

	private float diagonalLength;


	Paint bitmapPaint = new Paint();


	public boolean flippedHorizontally;
	public boolean flippedVertically;

	public Bitmap bitmap;
    public boolean locked;
    /**
     * Set when the item already has its size, so the wall doesn't scale it down when it is added.
     */
    public boolean scaled;
	

	private float diagonalAngle;
	

	int mode=0;
	private Canvas drawCanvas=null;
	private Paint cornerPaint;
	private Paint borderPaint;




	
	public EditItem(){
		initPaints();
	}
	
	
	public EditItem(String filePath){
		initPaints();
	}
	
	
	
	private void initPaints(){

		borderPaint = new Paint();
		cornerPaint = new Paint();
		
		cornerPaint.setStrokeCap(Paint.Cap.SQUARE);
		cornerPaint.setAntiAlias(true);
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setStrokeWidth(14);
		
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(4);
			
		
	}
	
	
	/**
	 * Returns 0 when no bitmap is set, so geometry and scale checks see a zero-size item rather
	 * than failing.
	 */
	public int getBitmapWidth(){
	    
	    if(bitmap!=null){
	      return bitmap.getWidth();
	    }else{
	      return 0;
	    }
	    
	}
	
	public int getBitmapHeight(){
        
        if(bitmap!=null){
          return bitmap.getHeight();
        }else{
          return 0;
        }
        
    }
	

	/**
	 * Shifts the center by the given deltas and recomputes the cached diagonal; in this class move
	 * and setScale are the only callers of updateGeometry.
	 */
	public void move(int px, int py) {
		this.center.x += px;
		this.center.y += py;
		updateGeometry();

	}
	

	public void draw(Canvas canvas) {
		// The outer save covers translating to the center and scaling; the inner save covers
		// rotation and flips, so the bitmap is drawn centered on the transformed origin. Any
		// exception is printed and the outer restore still runs.
		int backup = canvas.save(); 
        try{
    		canvas.translate(center.x, center.y);
    		canvas.scale(scale, scale);
    		
     		int innerBackup = canvas.save();  
    		canvas.rotate(rotation);
    		canvas.scale(this.flippedHorizontally?-1:1, this.flippedVertically?-1:1);
    		canvas.drawBitmap(bitmap, -getBitmapWidth()/2, -getBitmapHeight()/2, bitmapPaint);
            canvas.restoreToCount(innerBackup); 
        }catch(Exception e){
            e.printStackTrace();
        }
        canvas.restoreToCount(backup); 		
		
	}
	
	
	
	//whether the point lies inside the item's rotated bounds
	public boolean containsPoint(float x, float y) {
		
		List<PointF> points = new ArrayList<PointF>();
		points.add(this.getTopLeftCorner());
		points.add(this.getBottomLeftCorner());
		points.add(this.getTopRightCorner());
		points.add(this.getBottomRightCorner());

		Polygon p = new Polygon(points);
		
		return p.contains(x,y);
	}
	

	
	/**
	 * Each corner lies at the half-diagonal distance from the center; the four offsets are plus or
	 * minus the diagonal angle and those same angles turned by 180 degrees.
	 */
	protected PointF getTopLeftCorner() {
		return cornerAt(diagonalAngle - 180);
	}

	protected PointF getBottomLeftCorner() {
		return cornerAt(-diagonalAngle);
	}

	protected PointF getTopRightCorner() {
		return cornerAt(diagonalAngle);
	}

	protected PointF getBottomRightCorner() {
		return cornerAt(-diagonalAngle + 180);
	}
	
	
	//return whether user touch point is near handle range
	public boolean isNearHandle(float x, float y, int type) {
		
		PointF target=null;
		
		switch(type){
		  	case HandleType.TOP_LEFT:
		      target = this.getTopLeftCorner();
		      break;
		  	case HandleType.BOTTOM_LEFT:
		      target = this.getBottomLeftCorner();
		      break;
		  	case HandleType.TOP_RIGHT:
		      target = this.getTopRightCorner();
		      break;
		  	case HandleType.BOTTOM_RIGHT:
		      target = this.getBottomRightCorner();
		      break;
 		}
		
		// Any type outside the four HandleType cases leaves target null and counts as not near.
		if(target==null)return false;
		
		// Straight-line distance in pixels, compared inclusively with touchRadius of 50.
		double distance = Math.abs(Math.hypot((double) (x - target.x), (double) (y - target.y)));

		return distance <= touchRadius;
	}
	
	
	public boolean isNearAnyHandle(float x, float y){
	  int arr[] = HandleType.VALUES;
	  for(int i=0;i<arr.length;i++){
	    if(this.isNearHandle(x, y, arr[i])){
	      return true;
	    }
    }
    return false;
	  
	}

	protected void updateGeometry() {
		
		// Example: a 200x100 bitmap at scale 1 gives hw 100 and hh 50, so diagonalLength is about
		// 111.8 and diagonalAngle about 26.57 degrees.
		double hw = getBitmapWidth()*this.scale/2;
		double hh = getBitmapHeight()*this.scale/2;
		
		this.diagonalLength = (float) Math.hypot(hw, hh);
		
		this.diagonalAngle = (float) Math.toDegrees(Math.atan(hh / hw));
	}
	
	
	private PointF cornerAt(float offset) {
		PointF corner = new PointF();
		
		
		// Rotation and offset are both in degrees; with rotation 0 and the 200x100 example, offset
		// 26.57 yields (center.x + 100, center.y + 50).
		double radOffset = (rotation + offset)* Math.PI / 180;

		corner.x = getPosition().x + (float)(diagonalLength * Math.cos(radOffset)) ;
		corner.y = getPosition().y + (float)(diagonalLength * Math.sin(radOffset)) ;
		
		return corner;
	}
	
	
	public void drawBorder(Canvas canvas) {
		
		PointF p1 = getTopLeftCorner();
		PointF p2 = getTopRightCorner();
		PointF p3 = getBottomRightCorner();
		PointF p4 = getBottomLeftCorner();
		
		
		// Corner points use the 14 px square-capped paint, so each shows as a small square; the
		// edges use the 4 px stroke paint.
		canvas.drawPoint(p1.x, p1.y, this.cornerPaint);
		canvas.drawPoint(p2.x, p2.y, this.cornerPaint);
		canvas.drawPoint(p3.x, p3.y, this.cornerPaint);
		canvas.drawPoint(p4.x, p4.y, this.cornerPaint);
		
		
		
		canvas.drawLine(p1.x, p1.y, p4.x, p4.y, this.borderPaint);
		canvas.drawLine(p4.x, p4.y, p2.x, p2.y, this.borderPaint);
		canvas.drawLine(p2.x, p2.y, p3.x, p3.y, this.borderPaint);
		canvas.drawLine(p3.x, p3.y, p1.x, p1.y, this.borderPaint);
		
	}
	

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
	public Point getCenter() {
		return center;
	}
	
    
	/**
	 * Same Point instance as getCenter, so editing it moves the item without refreshing geometry.
	 */
	public Point getPosition() {
		return center;
	}
	


	public float getRotation() {
		return this.rotation;
	}


	/**
	 * No geometry refresh is needed here because cornerAt reads rotation on every call.
	 */
	public void setRotation(float angle) {
		this.rotation = angle;
		
	}
	
	public float getScale() {
		return scale;
	}



	public void setScale(float s) {
		// Rejects any scale that would make either side shorter than 25 px, leaving scale and
		// geometry unchanged; for example width 100 with s 0.2 gives 20 and is ignored.
		if(this.getBitmapWidth()*s<25.0f)return;
		if(this.getBitmapHeight()*s<25.0f)return;
		
		this.scale = s;
		
		updateGeometry();
	}


    public boolean isLocked() {
        return this.locked;
    }


    public void setLocked(boolean lock) {
        this.locked = lock;
    }


	
}
