/*
 * Draws an optional callback and a list of decorators beneath the text, and can fill the glyphs
 * with a linear gradient. On each onDraw the view draws drawCallback, then every decoration, then
 * builds a fresh LinearGradient from the current line metrics and sets it on the paint before the
 * superclass draws the text. Changing the text size recomputes the line limit whenever maxWidth is
 * positive.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.lib.media.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class BubbleTextView extends AppCompatTextView {

    private List<TextDecorator> decorations = new ArrayList<TextDecorator>();
    private int[] gradientColors;
    private float[] gradientPositions;
    private boolean repeatGradient;
    private float lineSpacingExtra = 0;
    private float extraTextSize = 0;
    private int extraLines = 0;
    private float sizeFactor = 0;
    private int textWidthCache = 0;
    private int gradientDirection = 0; //0沿水平方向，1沿垂直方向，2左上到右下，3左下到右上
    /**
     * This is the multiplier applied to the paint text size to get one gradient tile in repeat
     * mode, e.g. 40px text gives an 80px tile.
     */
    private int shaderScale = 2;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextDecorator drawCallback;

    public int getMaxTextWidth() {
        return maxWidth;
    }

    private int maxWidth;

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if(getMaxTextWidth()>0){
            int maxLines = computeMaxLines();
            setMaxLines(maxLines);
        }
    }

    /**
     * The line limit is maxWidth divided by (textSize + extraTextSize), truncated and never below
     * 1, e.g. 300 / (40 + 10) gives 6.
     */
    private int computeMaxLines(){
        int maxLines=1;
        try{
            if((int) (getMaxTextWidth() /(getTextSize()+extraTextSize))>0){
                maxLines= (int) (getMaxTextWidth() /(getTextSize()+extraTextSize));
            }
        }catch (Exception ex){
        }
        return maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.d("onDraw =getWidth=>" + getWidth());

        //斜体文字末尾没有空格时，先补一个空格再重新绘制
        if (getTypeface() != null && getTypeface().getStyle() == Typeface.ITALIC && !getText().toString().endsWith(" ")) {
            // setText schedules another layout and draw, and this frame is skipped. The redraw
            // passes because the text now ends with a space. The concatenation turns the text into
            // a plain String.
            setText(getText() + " ");
            return;
        }
        // Both the callback and the decorations draw before super.onDraw, so they sit beneath the
        // text.
        if (drawCallback != null)
            drawCallback.draw(canvas);
        if (decorations.size() != 0) {
            for (TextDecorator decoration : decorations) {
                decoration.draw(canvas);
            }
        }
        // The shader must be on the paint before super.onDraw so the glyphs use it, and it is
        // rebuilt every frame so it follows the current line sizes.
        applyGradient();
        super.onDraw(canvas);
    }

    private void applyGradient() {
        if (gradientColors != null) {
            Shader.TileMode tileMode = repeatGradient ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
            float[][] gradientPoints = computeGradientPoints();
            LinearGradient gradient = new LinearGradient(gradientPoints[0][0], gradientPoints[0][1], gradientPoints[1][0], gradientPoints[1][1], gradientColors, gradientPositions, tileMode);//修改插值和填充模式
            getPaint().setShader(gradient);
        }
    }

    // Compute start and end points of the color gradient.
    private float[][] computeGradientPoints() {
        // renderedWidth is the paint text size, not a measured width, and textHeight is a single
        // line height.
        int textHeight = getLineHeight(), textWidth = computeMaxLineWidth();
        float renderedHeight = computeTextHeight(), renderedWidth = getPaintTextSize();

        float x_1 = 0f, x_2 = 0f, y_1 = 0f, y_2 = 0f;
        switch (gradientDirection) {
            case 0:
                //沿水平方向
                x_2 = repeatGradient ? renderedWidth * shaderScale : textWidth;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and later the raw letterSpacing value times (shaderScale - 1) is
                    // added to the tile length.
                    x_2 = repeatGradient ? renderedWidth * shaderScale + getLetterSpacing() * (shaderScale - 1) : textWidth;
                }
                break;
            case 1:
                //沿垂直方向
                y_2 = repeatGradient ? textHeight : renderedHeight;
                break;
            case 2:
                //左上到右下
                y_2 = repeatGradient ? textHeight : renderedHeight;
                // The x end is chosen so that the vector (x, lineHeight) has length textSize ×
                // shaderScale, e.g. sqrt(80² − 50²) ≈ 62.4. If the line height is larger, sqrt
                // returns NaN, and Float.compare treats NaN as equal to NaN, so repeat mode falls
                // back to the horizontal tile length.
                float tmpX2 = (float) Math.sqrt(Math.pow((renderedWidth * shaderScale), 2) - Math.pow(textHeight, 2));
                x_2 = repeatGradient ? tmpX2 : textWidth;
                if (tmpX2 < 0 || Float.compare(x_2, Float.NaN) == 0) {
                    x_2 = repeatGradient ? renderedWidth * shaderScale : textWidth;
                }
                break;
            case 3:
                //左下到右上
                y_1 = repeatGradient ? textHeight : renderedHeight;
                tmpX2 = (float) Math.sqrt(Math.pow((renderedWidth * shaderScale), 2) - Math.pow(textHeight, 2));
                x_2 = repeatGradient ? tmpX2 : textWidth;
                if (tmpX2 < 0 || Float.compare(x_2, Float.NaN) == 0) {
                    x_2 = repeatGradient ? renderedWidth * shaderScale : textWidth;
                }
                break;
        }
        float[] start = {x_1, y_1}, end = {x_2, y_2};

        float[][] points = new float[2][2];
        points[0][0] = start[0];
        points[0][1] = start[1];
        points[1][0] = end[0];
        points[1][1] = end[1];
        return points;
    }

    /**
     * A single line gives one line height; otherwise the height is lineHeight × n plus
     * spacingExtra × multiplier × (n − 1), e.g. 3 lines of 50 with extra 10 and multiplier 1 give
     * 170.
     */
    private float computeTextHeight() {
        int lineCount = getLineCount();
        int lineHeight = getLineHeight();
        float sizeHeight = lineHeight * lineCount;
        if (lineCount <= 1) {
            sizeHeight = lineHeight;
        } else {
            sizeHeight += getLineSpacingExtra() * getLineSpacingMultiplier() * (lineCount - 1);
        }
        return sizeHeight;
    }

    private float getPaintTextSize() {
        TextPaint paint = getPaint();
        return paint.getTextSize();
    }

    /**
     * The result is the widest line's bounds, and it is 0 while the view has no lines.
     */
    private int computeMaxLineWidth() {
        int lineCount = getLineCount();
        Rect rect = new Rect();
        int maxLineWidth = 0;
        for (int i = 0; i < lineCount; i++) {
            getLineBounds(i, rect);
            maxLineWidth = Math.max(maxLineWidth, rect.width());
        }
        return maxLineWidth;
    }
}
