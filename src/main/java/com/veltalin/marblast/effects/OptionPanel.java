/*
 * Builds and renders a tiled dialog frame holding an optional title, a wrapped description, a
 * vertical stack of buttons and one horizontal row of options, and turns touches into selection
 * callbacks. The constructor runs layout first, which rounds the requested size up to whole frame
 * tiles and centers the result in the given rectangle, then wraps the description to that width.
 * draw and selectAt walk the same downward sequence of offsets from the top edge, so they must
 * change together for hit areas to stay over the drawn labels. Touch down and drag only update the
 * highlighted id; touch up tests the point again, reports the id to the listener and clears the
 * selection. setButtons, setOptions and setListener keep the caller's arrays and listener by
 * reference.
 */
package com.veltalin.marblast.effects;

import android.graphics.Paint;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.veltalin.marblast.GameAssets;
import com.veltalin.marblast.GameFont;
import com.veltalin.marblast.GameUtils;

public class OptionPanel {

	/**
	 * Extra downward shift of the options row, applied in both draw and selectAt so the highlight
	 * and the hit area move together.
	 */
	protected int listOffset;
	private TextureAtlas.AtlasRegion[] regions;
	/**
	 * Left edge of the frame after centering; originY is its top edge, and all content is placed
	 * at decreasing y below it.
	 */
	protected int originX;
	private int totalWidth;
	/**
	 * Opaque value given at construction and only handed back by getTag.
	 */
	private int tag;
	private int[] optionIds;
	private int totalHeight;
	private int columnCount;
	private String title;
	private int[] buttonIds;
	/**
	 * Holds the id from buttonIds or optionIds under the touch, not an array position; -1 means
	 * nothing is under it.
	 */
	private int selectedIndex;
	private String[] descLines;
	private int rowCount;
	private String[] buttonLabels;
	protected int originY;
	private TextureAtlas.AtlasRegion selector;
	private String[] optionLabels;
	private SelectionListener listener;
	private GameFont optionFont;
	private TextureAtlas.AtlasRegion background;
	private GameFont titleFont;

	/**
	 * Vertical steps in y units: one optionHeight per description line, one buttonHeight per
	 * button slot and for the options row, the title slot, and the gap below the top edge.
	 */
	private final byte optionHeight = 36;
	private final byte buttonHeight = 45;
	private final byte titleHeight = 48;
	private final byte topMargin = 64;

	public OptionPanel(TextureAtlas.AtlasRegion[] panel, int x, int y, int w,
			int h, GameFont titleFont, GameFont optionFont, String title,
			String desc, int tag) {
		this.regions = panel;
		this.titleFont = titleFont;
		this.optionFont = optionFont;
		this.title = title;
		this.tag = tag;

		// Must come before the wrap below, which reads the totalWidth set here; the wrap width
		// leaves 30 units on each side.
		layout(x, y, w, h);

		if (desc != null) {
			this.descLines = GameUtils.wrapText(desc, totalWidth - 60,
					optionFont, 0);
		}

		// selector is stretched behind the highlighted label; background fills the frame interior.
		this.selector = GameAssets.fontAtlas.findRegion("sel");
		this.background = GameAssets.uiAtlas.findRegion("round");
	}

	// 计算面板的左右上下边距
	private void layout(int x, int y, int w, int h) {
		// Horizontal: the width left after the three fixed pieces is split into two halves, each
		// rounded up to whole center tiles. Example: w 400, fixed pieces 30+40+30 and tile 20 give
		// mf 150, columnCount 8 (7 rounded up) and totalWidth 20*16+100 = 420.
		int centerWith = regions[1].getRegionWidth();
		int mf = (w - regions[0].getRegionWidth()
				- regions[2].getRegionWidth()
				- regions[4].getRegionWidth()) / 2;
		columnCount = mf / centerWith;
		if (mf % centerWith != 0) {
			columnCount++;
		}
		int cmw = regions[0].getRegionWidth() + regions[2].getRegionWidth()
				+ regions[4].getRegionWidth();

		totalWidth = centerWith * (columnCount * 2) + cmw;

		int centerHeight = regions[5].getRegionHeight();
		// Vertical: the same round-up for rows, taken from h minus the top, one side tile and the
		// bottom heights; totalHeight then counts the top, rowCount side tiles and the bottom.
		int mfh = h - regions[0].getRegionHeight()
				- regions[5].getRegionHeight()
				- regions[7].getRegionHeight();
		rowCount = mfh / centerHeight;
		if (mfh % centerHeight != 0) {
			rowCount++;
		}

		int cmh = regions[0].getRegionHeight()
				+ centerHeight * rowCount + regions[7].getRegionHeight();

		totalHeight = cmh;

		// original (x,y) when align center
		originX = (w - totalWidth) / 2 + x;
		// Halving is integer division, and a frame rounded up past the requested size starts
		// before the given origin, e.g. w 400 with totalWidth 420 gives originX = x - 10.
		originY = (h - totalHeight) / 2 + y;

	}

	// 检测当前触控的点在哪一行是选中的文字
	private void selectAt(float x, float y) {
		// Cleared first so a touch that hits nothing leaves no highlight.
		selectedIndex = -1;
		// Replays draw's vertical walk: skips the title slot, then a 12-unit gap and one
		// optionHeight per description line before testing items.
		int textBaseline = originY - topMargin
				- (title == null ? 0 : titleHeight);

		if (descLines != null) {
			textBaseline -= 12;
			for (int i = 0; i < descLines.length; i++) {
				textBaseline -= optionHeight;
			}
		}

		if (buttonLabels != null) {
			for (int i = 0; i < buttonLabels.length; i++) {
				float width = optionFont.measureText(buttonLabels[i], 0);
				float left = originX + (totalWidth - width) / 2;
				// Each button's hit band spans its 45-unit slot, from the current baseline down to
				// where draw renders the label, padded by 9 on every side; the first match wins.
				if (x > left - 9 && x < left + width + 9 && y < textBaseline + 9
						&& y > textBaseline - buttonHeight - 9) {
					selectedIndex = buttonIds[i];
					return;
				}
				textBaseline -= buttonHeight;
			}
		}

		if (optionLabels != null) {
			// The options share one row below the buttons; draw lowers by an extra buttonHeight
			// first, so this baseline is the top of that row's slot.
			textBaseline -= 8 + listOffset;
			// Labels are centered on evenly spaced points, measured with titleFont as in draw:
			// totalWidth 420 and 3 options give columnWidth 105 and centers 105, 210 and 315 right
			// of originX.
			int columnWidth = totalWidth / (optionLabels.length + 1);
			for (int i = 0; i < optionLabels.length; i++) {
				float width = titleFont.measureText(optionLabels[i], 0);
				float left = originX + columnWidth * (i + 1) - width / 2;
				if (x > left - 9 && x < left + width + 9
						&& y < textBaseline + 9
						&& y > textBaseline - buttonHeight - 9) {
					selectedIndex = optionIds[i];
					return;
				}
			}
		}
	}

	// 画面板
	private void drawFrame(SpriteBatch batch) {
		// The interior is drawn first so the border tiles drawn later cover its edges; it is inset
		// 16 left and right, 16 from the top and 30 from the bottom.
		batch.draw(background,
				originX + 16, originY - totalHeight + 30,
				totalWidth - 32,
				totalHeight - 46);

		// Top row hangs down from originY: left corner, columnCount tiles, middle piece,
		// columnCount tiles, right corner, matching the two halves counted in layout.
		int x = originX;
		int y = originY;

		// draw title region
		batch.draw(regions[0],
				(float) x,
				(float) (y - regions[0].getRegionHeight()));
		x += regions[0].getRegionWidth();
		for (int i = 0; i < columnCount; ++i) {
			batch.draw(regions[1],
					(float) x,
					(float) (y - regions[1].getRegionHeight()));
			x += regions[1].getRegionWidth();
		}
		batch.draw(regions[2],
				(float) x,
				(float) (y - regions[0].getRegionHeight()));
		x += regions[2].getRegionWidth();
		for (int i = 0; i < columnCount; ++i) {
			batch.draw(regions[3],
					(float) x,
					(float) (y - regions[3].getRegionHeight()));
			x += regions[3].getRegionWidth();
		}
		batch.draw(regions[4],
				(float) x,
				(float) (y - regions[4].getRegionHeight()));

		/**
		 * draw middle region (for)
		 */
		x = originX;
		y = originY;
		// Left border starts under the top row and stacks rowCount side tiles downward.
		y -= regions[0].getRegionHeight() + regions[5].getRegionHeight();
		// 画了个左边框
		for (int j = 0; j < rowCount; ++j) {
			batch.draw(regions[5],
					(float) x,
					(float) y);
			y -= regions[5].getRegionHeight();
		}
		/**
		 * end of draw middle region ]
		 */

		/* draw bottom region */
		x = originX;
		y = originY;
		// Bottom row uses pieces 7 to 11 in the same order as the top row, with its lower edge on
		// originY - totalHeight.
		batch.draw(regions[7],
				(float) x,
				(float) (y - totalHeight));

		x += regions[7].getRegionWidth();
		for (int i = 0; i < columnCount; ++i) {
			batch.draw(regions[8],
					(float) x,
					(float) (y - totalHeight));
			x += regions[8].getRegionWidth();
		}

		batch.draw(regions[9],
				(float) x,
				(float) (y - totalHeight));
		x += regions[9].getRegionWidth();
		for (int i = 0; i < columnCount; ++i) {
			batch.draw(regions[10],
					(float) x,
					(float) (y - totalHeight));
			x += regions[10].getRegionWidth();
		}
		batch.draw(regions[11],
				(float) x,
				(float) (y - totalHeight));
		x += regions[11].getRegionWidth();

		y = originY;
		y -= regions[4].getRegionHeight() + regions[6].getRegionHeight();
		// 画了个右边框
		x -= regions[6].getRegionWidth();
		for (int j = 0; j < rowCount; j++) {
			batch.draw(regions[6],
					(float) x,
					(float) y);
			y -= regions[6].getRegionHeight();
		}
		/* end of draw bottom region */
	}

	public int getTag() {
		return this.tag;
	}

	// 画标题、描述、按钮、选项
	public void draw(SpriteBatch batch) {
		drawFrame(batch);
		// draw title
		int y = originY;
		float textWidth, x;
		// Same downward walk as selectAt, but each slot's y is lowered before its text is drawn,
		// so labels sit at the bottom of their slots.
		y -= topMargin;

		if (title != null) {
			y -= titleHeight;
			textWidth = titleFont.measureText(title, 0);
			x = originX + (totalWidth - textWidth) / 2;
			titleFont.drawText(batch, title, x, (float) y, 0);
		}

		// draw description
		if (descLines != null) {
			y -= 12;
			for (int i = 0; i < descLines.length; i++) {
				y -= optionHeight;
				textWidth = optionFont.measureText(descLines[i], 0);
				x = originX + (totalWidth - textWidth) / 2;
				optionFont.drawText(batch, descLines[i], x,
						(float) y, 0);
			}
		}

		// draw buttons
		if (buttonLabels != null) {
			for (int i = 0; i < buttonLabels.length; i++) {
				y -= buttonHeight;
				textWidth = optionFont.measureText(buttonLabels[i], 0);
				x = originX + (totalWidth - textWidth) / 2;
				// Highlighting matches by id, so a button and an option sharing an id are
				// highlighted together; the selector reaches 30 past each side of the label and
				// starts optionHeight below its baseline.
				if (this.buttonIds[i] == selectedIndex) {
					batch.draw(selector, x - 30,
							(float) (y - optionHeight), 60 + textWidth,
							(float) (buttonHeight + 47));
				}
				optionFont.drawText(batch, buttonLabels[i], x,
						(float) y, 0);
			}
		}

		// draw options
		if (optionLabels != null) {
			// The extra buttonHeight puts the options' baseline at the bottom of the slot that
			// selectAt tests.
			y -= 8 + buttonHeight + listOffset;
			int columnWidth = totalWidth
					/ (optionLabels.length + 1);
			for (int i = 0; i < optionLabels.length; i++) {
				textWidth = titleFont.measureText(optionLabels[i], 0);

				// 居中对齐
				x = originX + columnWidth * (i + 1) - textWidth / 2;

				if (optionIds[i] == selectedIndex) {
					batch.draw(selector, x - 30,
							(float) (y - optionHeight), 60 + textWidth,
							(float) (buttonHeight + 47));
				}
				new Paint();
				/**
				 * 在这里画文字
				 * */
				titleFont.drawText(batch, optionLabels[i],
						x, (float) y, 0);
			}

		}

	}

	/**
	 * Must be set before a touch-up lands on an item, since onTouchUp calls the listener without a
	 * check.
	 */
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the lines wrapped in the constructor; these lines are used as given, without
	 * wrapping.
	 */
	public void setDescLines(String[] lines) {
		this.descLines = lines;
	}

	/**
	 * labels and ids are parallel arrays; the listener receives the id, not the position.
	 */
	public void setOptions(String[] labels, int[] ids) {
		this.optionLabels = labels;
		this.optionIds = ids;
	}

	/**
	 * Comparisons are strict, so a point exactly on the frame edge counts as outside.
	 */
	public boolean contains(float x, float y) {
		if (x <= originX || y <= originY - totalHeight || x >= originX + totalWidth
				|| y >= originY) {
			return false;
		}
		return true;
	}

	public void onTouchDown(float x, float y, int pointer) {
		selectAt(x, y);
	}

	/**
	 * Needs setButtons first; renames only the first button with a matching id, writing into the
	 * array given to setButtons.
	 */
	public void setButtonText(int id, String str) {
		for (int i = 0; i < buttonLabels.length; ++i) {
			if (id == buttonIds[i]) {
				buttonLabels[i] = str;
				break;
			}
		}
	}

	public void setButtons(String[] buttonLabels, int[] buttonIds) {
		this.buttonLabels = buttonLabels;
		this.buttonIds = buttonIds;
	}

	public void onTouchDrag(float x, float y, int pointer) {
		selectAt(x, y);
	}

	public void onTouchUp(float x, float y, int pointer) {
		selectAt(x, y);
		// Only ids of zero or more are reported, since -1 marks no hit; the selection is then
		// cleared so nothing stays highlighted.
		if (selectedIndex >= 0) {
			this.listener.onSelect(selectedIndex);
		}
		selectedIndex = -1;
	}

}
