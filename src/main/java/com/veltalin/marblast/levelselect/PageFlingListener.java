/*
 * Turns fast horizontal flings into page changes by writing straight into LevelSelectScreen2's
 * shared scroll fields; that screen's update then animates the strip and commits page.
 */
package com.veltalin.marblast.levelselect;

import com.badlogic.gdx.input.GestureDetector;

class PageFlingListener extends GestureDetector.GestureAdapter
{
    final LevelSelectScreen2 screen;

    PageFlingListener(LevelSelectScreen2 screen)
    {
        this.screen = screen;
    }

    @Override
    public boolean fling(float vx, float vy, int button)
    {
        screen.touching = false;
        // Positive vx, a rightward fling, goes to the previous page; below 600 either way, or at
        // the first or last page, it returns false.
        if (vx > 600)
        {
            if (screen.page > 0)
            {
                screen.scrollVelocity = 2352;
                screen.unlockedPage = screen.page - 1;
                return true;
            }
        }
        else if (vx < -600)
        {
            if (screen.page + 1 < screen.pageCount)
            {
                screen.scrollVelocity = -2352;
                screen.unlockedPage = screen.page + 1;
                return true;
            }
        }
        return false;
    }
}
