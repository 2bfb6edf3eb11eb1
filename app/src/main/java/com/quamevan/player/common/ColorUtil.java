/*
 * Builds lists of RGB colours that step evenly between given colours, for drawing gradients over a
 * fixed number of sections, and resolves colour resources.
 */
package com.quamevan.player.common;

import android.graphics.Color;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class ColorUtil {
    public static List<Integer> getLineGradientColors(int[] colors, int section) {
        List<Integer> mColors = new ArrayList<>();
        for (int i = 0; i < colors.length - 1; i++) {
            // Integer division splits section among adjacent pairs: 3 colours and 100 sections
            // give 2 runs of 50; 101 sections still give 100 colours. With fewer than two colours
            // the loop never runs and the list is empty.
            mColors.addAll(color_step(colors[i], colors[i + 1], section / (colors.length - 1)));
        }
        return mColors;
    }

    /**
     * @param colors  颜色数组
     * @param section 进度条的区域，如果这个值是100的话，就说明你的进度条是100，按照这个值进行等分
     */
    public static List<Integer> getCircleGradientColors(int[] colors, int section) {
        List<Integer> mColors = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            if (i == colors.length - 1) {
                // The last colour fades back to the first, so 4 colours and 100 sections give 4
                // runs of 25 that close the circle.
                mColors.addAll(color_step(colors[i], colors[0], section / colors.length));
            } else {
                mColors.addAll(color_step(colors[i], colors[i + 1], section / colors.length));
            }
        }
        return mColors;
    }

    /**
     * 计算起始颜色到终止颜色之间每一步的渐变色
     */
    public static List<Integer> color_step(int startColor, int endColor, int nSteps) {
        List<Integer> colors = new ArrayList<>();
        // 分别取出R,G,B的原始值
        int startR = Color.red(startColor);
        int startG = Color.green(startColor);
        int startB = Color.blue(startColor);

        int endR = Color.red(endColor);
        int endG = Color.green(endColor);
        int endB = Color.blue(endColor);
        LogUtil.d("------>> end color:" + endR + "  " + endG + "  " + endB);

        // 计算终止颜色与起始颜色的差值
        int r = endR - startR;
        int g = endG - startG;
        int b = endB - startB;

        // 计算每一步的差值，每一步就是根据这个差值有规律地变化的
        float rStep = (float) r / nSteps;
        float gStep = (float) g / nSteps;
        float bStep = (float) b / nSteps;

        float startRf = startR;
        float startGf = startG;
        float startBf = startB;

        // The start colour is not emitted and the last entry is the end colour: red 0 to 100 in 4
        // steps gives 25, 50, 75, 100. Zero steps gives an empty list, and Color.rgb makes every
        // result opaque.
        for (int i = 0; i < nSteps; i++) {
            startRf += rStep;
            startGf += gStep;
            startBf += bStep;

            int color = Color.rgb((int) (startRf + 0.5), (int) (1.0 * startGf + 0.5), (int) (1.0 * startBf + 0.5));
            colors.add(color);
        }
        return colors;
    }

    public static int getColor(List<Integer> colors, int index) {
        // An index past the end returns the last colour.
        return colors.get(index >= colors.size() ? colors.size() - 1 : index);
    }

    public static int getColor(@ColorRes int colorId){
        return ContextCompat.getColor(UtilBase.getAppContext(),colorId);
    }
}
