/*
 * Builds and holds a screen's shared text widgets. init loads two icon sprites when sprites are
 * enabled and turns four text entries into list items. It then fills several ItemList, ListView
 * and TextBlock chains, all using one font. One ScrollView shows whatever TextBlock is passed to
 * showView, adjustScroll, restoreScroll or resetView, and updateSelection or scrollStep move it by
 * 4 pixels per frame while UP or DOWN is held. The cursor renderer is shared by moveCursor,
 * drawCursor and drawLabel, so its content and colours belong to whichever call ran last.
 */
package game;

import engine.gfx.Screen;
import engine.gfx.Draw;
import engine.core.KeyState;
import engine.core.Rect;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.gfx.Sprite;
import engine.core.SpriteData;
import engine.input.Keys;
import engine.text.Palette;

import engine.ui.ItemList;
import engine.ui.ListItem;
import engine.ui.ListView;
import engine.ui.ScrollView;
import engine.ui.TextBlock;
import engine.ui.TextRenderer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only getInstance creates it, and init must run before any drawing or scrolling, since every
 * widget field except the palettes starts null.
 */
public class Panel {

	public void init() {
		String[] iconNames = { "lj", "qzft" };
		Sprite[] icons = new Sprite[2];
		ListItem[] iconItems = new ListItem[iconNames.length];
		// When sprites are disabled, icons and iconItems stay all-null, and pageList, listE, listF
		// and listG still receive those null arrays.
		if (Screen.spritesEnabled) {
			ResourcePack l = new ResourcePack("/r12", false);// 定义读取指定SPRITE
			// The four names form two image and sprite-data pairs, read back by index 0/1 for the
			// first icon and 2/3 for the second.
			String[] tex = { "ui48.png", "ui48.sprite", "ui49.png", "ui49.sprite" };
			Resource[] x = l.loadAll(tex);
			Image image = x[0].toImage();
			SpriteData sprite = new SpriteData(x[1]);
			Sprite spr = new Sprite(image, sprite);
			icons[0] = new Sprite(spr);
			image = x[2].toImage();
			sprite = new SpriteData(x[3]);
			spr = new Sprite(image, sprite);
			icons[1] = new Sprite(spr);
			// Each icon is set to frame 0, and that frame's bounds plus the loop index go into its
			// icon item, so "lj" gets 0 and "qzft" gets 1.
			for (int i = 0; i < iconNames.length; i++) {
				icons[i].setFrame(0);
				Rect bounds = icons[i].getFrameBounds(0);
				iconItems[i] = ItemList.createIconItem(iconNames[i], i, bounds);
			}
		}
		// Names and numbers are paired by position, and all four items get style byte 0.
		ListItem[] items = buildItems(new String[] { "y1", "y5", "y6", "y7" }, new int[] { 12895428, 16646037, 16754833, 7059810 }, (byte) 0);
		byte[] markers;
		Font font;

		view = new ScrollView();
		cursor = new TextRenderer();
		input = new TextRenderer();

		// 变量初始化
		{
			// The markers go only to the input renderer; cursor keeps its defaults.
			markers = new byte[] { -1, -2 };
			input.setMarkers(markers);
			font = Draw.getFont();
		}
		{
			tipList = new ItemList();
			tipList.addItems(items);
			// Every ListView in init gets the same font and the same 0 and 2 arguments.
			tipView = new ListView(tipList, font, 0, 2);
			tipBody = new TextBlock(tipView);
		}

		{
			pageList = new ItemList();
			pageList.icons = icons;
			pageList.addItems(items);
			pageList.addItems(iconItems);
			pageView = new ListView(pageList, font, 0, 2);
			pageText = new TextBlock(pageView);
		}
		{
			aboutList = new ItemList();
			aboutList.addItems(items);
			aboutView = new ListView(aboutList, font, 0, 2);
			aboutText = new TextBlock(aboutView);
		}
		{
			creditList = new ItemList();
			creditList.addItems(items);
			creditView = new ListView(creditList, font, 0, 2);
			creditText = new TextBlock(creditView);
		}
		{
			// titleView is built with no list on purpose; setTitle later fills titleText from
			// titleView.layoutText.
			titleList = null;
			titleView = new ListView(titleList, font, 0, 2);
			titleText = new TextBlock(titleView);
		}
		{
			listE = new ItemList();
			listE.addItems(items);
			listE.icons = icons;
			listE.addItems(iconItems);
			// listE and listF get a view but no TextBlock, unlike the other lists.
			viewF = new ListView(listE, font, 0, 2);
		}

		{
			listF = new ItemList();
			listF.addItems(items);
			listF.icons = icons;
			listF.addItems(iconItems);
			viewG = new ListView(listF, font, 0, 2);
		}

		{
			listG = new ItemList();
			listG.addItems(items);
			listG.icons = icons;
			listG.addItems(iconItems);
			viewH = new ListView(listG, font, 0, 2);
			barF = new TextBlock(viewH);
		}

		{
			listH = new ItemList();
			listH.addItems(items);
			viewI = new ListView(listH, font, 0, 2);
			barG = new TextBlock(viewI);
		}

	}

	/**
	 * Pairs names[i] with ids[i], so ids needs at least as many entries as names or the loop
	 * throws ArrayIndexOutOfBoundsException; an empty names array gives an empty result.
	 */
	public static ListItem[] buildItems(String[] names, int[] ids, byte font) {
		ListItem[] out = new ListItem[names.length];
		for (int i = 0; i < names.length; i++) {
			out[i] = ItemList.createTextItem(names[i], ids[i], font);
		}
		return out;
	}

	/**
	 * Sets only the shared renderer's colour, shadow and style, and drawLabel overwrites all
	 * three.
	 */
	public void moveCursor(int x, int y, byte f) {
		cursor.setColor(x);
		cursor.setShadowColor(y);
		cursor.setStyle(f);
	}

	/**
	 * Swaps the view's block and area, then updates it without setting any scroll position.
	 */
	public void showView(TextBlock sel, Rect r) {// 指定选中区域处而设的视图
		view.setContent(sel);
		view.setBounds(r);
		view.update();
	}

	public void adjustScroll(TextBlock sel, Rect r) {// 定位位置（滚动条结束）
		// 依当前长度定位
		view.setContent(sel);
		view.setBounds(r);
		// The test is strict, so a block exactly as tall as the area takes the restore branch.
		if (sel.getHeight() > r.height)// 大于则居顶
			view.scrollToTop();
		else// 小于则归原位
			view.restore();
	}

	public void restoreScroll(TextBlock sel, Rect r) {// 保存位置(游标与滚动条)
		// The old scroll Y is read before content and bounds change and written back after, so the
		// new block opens at the previous offset.
		int i = view.getScrollY();
		view.setContent(sel);
		view.setBounds(r);
		view.setScrollY(i);
	}

	public void resetView(TextBlock sel, Rect r) {// 游标与滚动条居顶
		view.setContent(sel);
		view.setBounds(r);
		view.scrollToTop();
	}

	public void scrollTo(int i) {// 跟着游标移动时，现有滚动位置的显示
		// Clamps only when the move leaves the view out of range, so a step past either end is
		// pulled back.
		view.scrollBy(i);
		if (view.isOutOfRange())
			view.clampScroll();
	}

	/**
	 * Per-frame step, written by setScroll and used by scrollTo at the end of updateSelection and
	 * scrollStep.
	 */
	private int scrollOffset = -2;

	/**
	 * Example: bounds y 30 and height 200, content height 150, scroll Y 30. Then 30 >= 30 sets
	 * startVisible and 30 + 150 <= 230 sets endVisible, so neither key scrolls.
	 */
	public void updateSelection() {

		int step = 0;

		startVisible = false;// 游标显示在第一行
		endVisible = false;// 游标显示在是最后一行

		Rect r = view.getBounds();// 视图界面

		if (view.getScrollY() >= r.y)// 滚动条的可视顶部不高于界面顶部
			startVisible = true;// 游标显示在第一行

		if (view.getScrollY() + view.getContent().getHeight() <= r.y + r.height)// 滚动条的可视顶部加上可视高度 不超过界面底部
			endVisible = true;// 游标显示在最后一行

		// Cleared first so that a frame with no key held scrolls by 0.
		setScroll(0);

		// UP gives -4 and is blocked by endVisible; DOWN gives +4 and is blocked by startVisible.
		// If both are held, only UP counts.
		if (KeyState.instance.isHeld(Keys.UP)) {
			step = -4;
			if (!endVisible)
				setScroll(step);// 移至底部则不移
		} else if (KeyState.instance.isHeld(Keys.DOWN)) {
			step = 4;
			if (!startVisible)
				setScroll(step);// 移至顶部则不移
		}
		scrollTo(scrollOffset);

	}

	public void setScroll(int i) {
		scrollOffset = i;
	}

	/**
	 * Like updateSelection, the offset starts at 0 each frame and is ±4 while UP/DOWN is held.
	 */
	public void scrollStep() {
		setScroll(0);
		// No edge flags are checked here, so overshoot is left to the clamp in scrollTo.
		if (KeyState.instance.isHeld(Keys.UP)) {
			scrollOffset -= 4;
		} else if (KeyState.instance.isHeld(Keys.DOWN)) {
			scrollOffset += 4;
		}
		scrollTo(scrollOffset);
	}

	public void paint(Graphics g) {
		Panel.drawCursor(g, cursor, view);
	}

	/**
	 * Clips to the view bounds and draws at the view's scroll Y, anchored by its top-centre;
	 * the clip is restored after drawing.
	 */
	private static void drawCursor(Graphics g, TextRenderer cursor, ScrollView scrollView) {
		Draw.saveClip(g);
		Rect r = scrollView.getBounds();// 视图区域
		g.setClip(r.x, r.y, r.width, r.height);// 绘前拟置剪辑区，如同映射着切割一般
		int x = r.centerX();
		int y = scrollView.getScrollY();
		TextBlock rect = scrollView.getContent();
		// The block is compared by reference, so drawing the same block each frame skips layout.
		if (cursor.getContent() != rect) {
			cursor.setContent(rect);// 游标根据当前所在绘
			cursor.layout();
		}
		cursor.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);// 游标框用以定位该框
		Draw.restoreClip(g);
	}

	/**
	 * The x margin is kept on both sides and titleHeight is left free at the bottom: on a 240x320
	 * screen makeRect(10, 40) gives width 220 and height 320 - 40 - 24 = 256.
	 */
	public static Rect makeRect(int x, int y) {
		Rect r = new Rect();
		r.x = x;
		r.width = Screen.width - (r.x << 1);// 限制在外围的情况下
		r.y = y;
		r.height = Screen.height - r.y - titleHeight();// 限制在外围的情况下
		return r;
	}

	/**
	 * Same width, but the height subtracts nh instead of y: on a 320-high screen makeRect(10, 40,
	 * 60) gives height 236.
	 */
	public static Rect makeRect(int x, int y, int nh) {
		Rect r = new Rect();
		r.x = x;
		r.width = Screen.width - (r.x << 1);// 限制在外围的情况下
		r.y = y;
		r.height = Screen.height - nh - titleHeight();// 限制在外围的情况下
		return r;
	}

	public static int titleHeight() {
		return 24;
	}

	public static void fillArea(Graphics g, int l, int nh) {
		fillBar(g, 0, 0, Screen.width, Screen.height, l, nh, true);// 0~width
	}

	/**
	 * With alpha blending, colour and alpha become one filled rectangle and full is ignored.
	 * Otherwise a is ignored and full chooses between a solid fill and spaced lines.
	 */
	public static void fillBar(Graphics g, int x, int y, int w, int h, int c_2, int a, boolean full) {
		if (Screen.alphaBlending) {
			Draw.fillAlphaRect(g, x, y, w, h, Draw.argb(Draw.alpha(a), c_2));
		} else {
			g.setColor(c_2);
			if (full) {
				g.fillRect(x, y, w, h);
			} else {
				// The step is line + 1 = 2, so every other row is drawn: h = 5 draws rows 0, 2 and
				// 4.
				int line = 1;
				for (int i = 0; i < h; i += line + 1) {
					g.drawLine(x, y + i, x + w - 1, y + i);
				}
			}
		}
	}

	/**
	 * Darkens the box, then draws a line along the top and bottom edges and a second pair 2 pixels
	 * inside them in another colour; no vertical edges are drawn.
	 */
	public void drawBorder(Graphics g, int x, int y, int w, int h) {
		fillBar(g, x, y, w, h, 0, 60, true);
		int x_1 = x;
		int y_1 = y;
		int x_2 = x + w - 1;
		int y_2 = y + h - 1;
		final int interval = 2;
		int y_inter = y_1 + interval;
		int y_2_inter = y_2 - interval;
		int c_1 = 14145461;
		int c_2 = 5658184;
		g.setColor(c_1);
		g.drawLine(x_1, y_1, x_2, y_1);
		g.drawLine(x_1, y_2, x_2, y_2);
		g.setColor(c_2);
		g.drawLine(x_1, y_inter, x_2, y_inter);
		g.drawLine(x_1, y_2_inter, x_2, y_2_inter);
	}

	/**
	 * Centres titleText at x + w/2 and vertically by font height: h 70 with font height 16 gives y
	 * + 27. It restyles the shared renderer, so moveCursor's colours do not survive.
	 */
	public void drawLabel(Graphics g, int x, int y, int w, int h) {
		Font f = titleText.getFont();
		x += w / 2;
		y += (h - f.getHeight()) / 2;
		cursor.setColor(12895428);
		cursor.setShadowColor(0x393939);
		cursor.setStyle(0);
		if (cursor.getContent() != titleText) {
			cursor.setContent(titleText);
			cursor.layout();
		}
		cursor.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Border and label share the rectangle from computeBounds, so the label is centred in the
	 * border.
	 */
	public void drawFrame(Graphics g) {
		Rect rect = computeBounds();
		drawBorder(g, rect.x, rect.y, rect.width, rect.height);
		drawLabel(g, rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * On a 320-high screen, centerY gives y = (320 - 23 - 70) / 2 = 113.
	 */
	public Rect computeBounds() {
		int totalHeight = 70;
		int y = centerY(totalHeight);
		return new Rect(0, y, Screen.width, totalHeight);
	}

	/**
	 * titleText gets a new block, and because its reference changes, the next drawLabel lays it
	 * out again.
	 */
	public void setTitle(String title) {
		int width = textWidth();
		titleText = titleView.layoutText(title, width);
	}

	/**
	 * For example, width 240 gives 180, and 250 gives 250 - 62 = 188 because the quarter is
	 * rounded down.
	 */
	public static int textWidth() {
		// Three quarters of the screen width.
		return Screen.width - (Screen.width / 4);
	}

	public int centerY(int h) {
		return ((Screen.height - 23 - h) / 2);
	}

	private byte blinkTick;// 眨眼

	/**
	 * Counts 0 to 9 and wraps, giving a ten-call cycle.
	 */
	public void tick() {
		blinkTick++;
		if (blinkTick >= 10) {
			blinkTick = 0;
		}
	}

	/**
	 * True on nine calls of every ten; false only when the counter has just wrapped to 0.
	 */
	public boolean isBlinking() {
		boolean result = false;
		if (blinkTick > 0) {
			result = true;
		}
		return result;
	}

	private static Panel instance;

	private Panel() {
	}

	/**
	 * Creates the Panel on the first call and returns that same object afterwards.
	 */
	public static Panel getInstance() {
		if (instance == null) {
			instance = new Panel();
		}
		return instance;
	}

	/**
	 * Every entry gets a newline, the last included: {"a", "b"} gives "a\nb\n", and an empty array
	 * gives "".
	 */
	public String createMenus(String[] text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < (text.length); i++) {
			sb.append(text[i] + "\n");
		}
		return sb.toString();
	}

	/**
	 * Recomputed on each updateSelection call; scrollStep leaves them unchanged.
	 */
	public boolean startVisible;
	public boolean endVisible;

	public TextRenderer cursor;
	public TextRenderer input;

	// The dialog renderers GameView hands to the level script (LevelMapView.setRenderer).
	public Palette defaultPalette = new Palette();
	public Palette altPalette = new Palette();
	public Palette highlightPalette = new Palette();

	private ItemList tipList;
	private ItemList pageList;
	private ItemList aboutList;

	public ItemList creditList;
	/**
	 * Stays null, so titleView is built with no list.
	 */
	private ItemList titleList;
	private ItemList listE;

	private ItemList listF;
	private ItemList listG;
	private ItemList listH;

	// 显示
	public ScrollView view;
	public ListView tipView;
	public ListView pageView;
	public ListView aboutView;

	public ListView creditView;
	public ListView titleView;
	public ListView viewF;

	public ListView viewG;
	private ListView viewH;
	private ListView viewI;

	public TextBlock tipBody;
	public TextBlock pageText;
	public TextBlock aboutText;

	public TextBlock creditText;
	public TextBlock titleText;
	public TextBlock barF;
	public TextBlock barG;

}
