/*
 * The constructor enables static transformations, so Gallery calls getChildStaticTransformation
 * for each child when it draws. That method measures the child's distance from the gallery centre
 * in item widths and clamps it to -1..1. transformImageBitmap turns that offset into a camera
 * depth and rotation and writes them into the child's matrix. The single Camera is shared by all
 * children, so each use is wrapped in save and restore.
 */
package com.mobvista.sdk.ad.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow gallery: the item in the middle is shown flat, the items beside it are turned
 * around the vertical axis and pushed back, the more the further they are from the middle.
 */
public class CoverFlow extends Gallery {

	/**
	 * At offset ±1 a child turns 60 degrees and moves 240 units back; an offset of 0.5 gives 30
	 * degrees and 120 units.
	 */
	private static final int MAX_ROTATION_ANGLE = 60;
	private static final float MAX_ZOOM = 240;

	private Camera mCamera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	/**
	 * Jumps to the first item without scrolling through the others.
	 */
	public void scrollToFirstPage() {
		if (getCount() > 0) {
			setSelection(0);
		}
	}

	private int getCenterOfCoverflow() {
		// Middle of the content area: a width of 500 with left padding 10 and right padding 30
		// gives 460 / 2 + 10 = 240.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// The framework reuses t between children, so it is cleared before the new matrix is
		// written.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int childWidth = child.getWidth();
		float offset = 0;
		// A child that is not laid out yet has width 0; its offset stays 0, so it is drawn flat
		// and the division by zero is skipped.
		if (childWidth > 0) {
			// How many item widths the child is away from the middle; one or more gives the full turn.
			offset = (float) (getCenterOfCoverflow() - getCenterOfView(child)) / childWidth;
			offset = Math.max(-1f, Math.min(1f, offset));
		}
		transformImageBitmap(child, t, offset);
		return true;
	}

	private void transformImageBitmap(View child, Transformation t, float offset) {
		Matrix matrix = t.getMatrix();
		int width = child.getWidth();
		int height = child.getHeight();
		mCamera.save();
		// Positive z moves the item away from the viewer, so it is drawn smaller.
		mCamera.translate(0, 0, Math.abs(offset) * MAX_ZOOM);
		// Children on opposite sides of the centre get offsets of opposite sign, so they turn
		// opposite ways.
		mCamera.rotateY(offset * MAX_ROTATION_ANGLE);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Turns and scales around the centre of the child instead of its top left corner.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
	}
}
