/*
 * Turns a view about the vertical axis through (centerX, centerY) while moving it along the
 * camera's z axis, using android.graphics.Camera to build each frame's matrix. The angle runs
 * linearly from fromDegrees to toDegrees, and reverse chooses whether the z offset grows from 0 to
 * depth or shrinks from depth to 0. The camera is made in initialize, which the animation
 * framework calls before the first applyTransformation.
 */
package com.bririvio.lockscreenhdfrees;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private Camera camera;
    
    private final boolean reverse;



    public Rotate3dAnimation(float fromDegrees, float toDegrees,float centerX,float centerY, float depth,boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // E.g. 0 to 90 degrees at time 0.5 gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's moves from piling up in the camera.
        camera.save();
        // depth grows over time when reversed, shrinks otherwise
        if (reverse) {
    		camera.translate(0, 0, depth * interpolatedTime);
    	}
    	else { 
             camera.translate(0, 0, depth * (1.0f - interpolatedTime));
             
    	}

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot to the origin before the rotation and back after it, so the turn happens
        // about the centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
    @Override
     public void initialize(int width, int height, int parentWidth, int parentHeight) {
         super.initialize(width, height, parentWidth, parentHeight);
         camera = new Camera();
     }
}
