/*
 * Drives a two-flow shop screen. load builds three ItemGrids at static positions and links the bag
 * and shop grids. enterState or initSecondary then starts a slide, and each frame handleState or
 * updateSecondary advances the matching ScrollBar through GameView2.updateSlot. A bar reaching
 * state 1 turns on input, BACK starts the slide-out, and a bar at state 0 closes the dialog.
 * render and renderSecondary place ShopMenu's parts relative to the first cell of bagGrid or
 * titleGrid, so everything moves with the slide.
 */
package game.shop;

import engine.gfx.Screen;
import engine.core.KeyState;
import engine.core.Point;
import engine.input.Keys;

import game.GameView;
import game.GameView2;
import game.ShopData;
import game.data.MenuIds;
import game.scene.Entity;
import game.scene.ItemCatalog;
import game.scene.ItemInfo;
import game.screen.ScrollBar;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton shop screen with two flows: bagGrid/shopGrid driven by scrollBarA, and titleGrid driven by
 * scrollBarB. State 1 slides in, 2 is interactive, 3 slides out.
 */
public class MenuScreen {

	/**
	 * Drops all three grids; load must run again before any method that touches them.
	 */
	public void init() {
		bagGrid = null;
		shopGrid = null;
		titleGrid = null;

	}

	/**
	 * bagGrid must already exist, so this needs load first.
	 */
	public void applyItem(Entity obj, int index) {
		this.bagGrid.placeEntity(obj, index, false);
	}

	public void load() {
		// Model 12 moves the grids up and gives the shop grid one row; because these fields are static,
		// the change holds for every later load.
		if (Screen.model == 12) {
			bagGridY = 87;
			shopGridY = 206;
			titleGridY = 87;
			shopRows = 1;
		}
		// All three grids are built before the link below, which needs both bag and shop grids.
		initBagGrid();
		initShopGrid();
		initTitleGrid();
		// Links the bag and shop grids both ways so navigation can move between them.
		this.bagGrid.setNext(this.shopGrid);
		this.shopGrid.setPrevious(this.bagGrid);
	}

	private void initTitleGrid() {
		titleGrid = new ItemGrid((byte) 4);
		int itemCount = ItemCatalog.getInstance().getCount();
		titleGrid.setLayout(itemCount, 1, 5, 1, 100, 24);
		titleGrid.setPosition(40, titleGridY);
		titleGrid.build();
	}

	/**
	 * Builds ids 1 to count and negates those the catalog cannot find: with three items where id 2
	 * is missing, data is {1, -2, 3}.
	 */
	private void loadTitleGrid() {
		int itemCount = ItemCatalog.getInstance().getCount();
		int[] data = new int[itemCount];
		for (int i = 0; i < data.length; i++) {
			int loop = i + 1;
			// 未找到的条目以负数标记
			if (ItemCatalog.getInstance().find(loop) == null) {
				loop = -loop;
			}
			data[i] = loop;
		}
		Vector slots = ShopView.getInstance().toItems(data, -1);
		titleGrid.setItems(slots);
	}

	private void initBagGrid() {
		bagGrid = new ItemGrid((byte) 1);
		this.bagGrid.setLayout(4, 4, 4, 4, 24, 24);
		this.bagGrid.setPosition(40, bagGridY);
		this.bagGrid.build();
	}

	/**
	 * Both cells have value -1 and differ only by id; each call appends two more.
	 */
	public void bindSelections() {
		ItemCell item = new ItemCell();
		item.setValue(-1);
		item.setId(MenuIds.primary);
		// These cells are appended after build, so bagGrid ends up holding two more cells than its
		// layout.
		this.bagGrid.cells.add(item);
		item = new ItemCell();
		item.setValue(-1);
		item.setId(MenuIds.secondary);
		this.bagGrid.cells.add(item);
	}

	private void initShopGrid() {
		shopGrid = new ItemGrid((byte) 2);
		// shopRows is 2 by default and 1 after load on model 12, and it is given as both the first
		// and third layout arguments.
		shopGrid.setLayout(shopRows, 4, shopRows, 4, 24, 24);
		shopGrid.setPosition(40, shopGridY);
		shopGrid.build();
		// Starts empty until refreshItems fills it from ShopData.itemIds.
		shopGrid.setItems(new Vector());
	}

	public void refreshItems() {
		Vector slots = ShopView.getInstance().toItems(ShopData.itemIds, 10);
		this.shopGrid.setItems(slots);
	}

	/**
	 * In states 1 and 3 both grids are moved to the bar's X after it updates; in state 2 they stay
	 * where the slide left them.
	 */
	public void handleState() {
		switch (this.state) {
		case 1:
			handleStateOne();
			syncListPositions();
			break;
		case 2:
			handleStateTwo();
			break;
		case 3:
			handleStateThree();
			syncListPositions();
			break;
		}
	}

	private void handleStateTwo() {
		// BACK counts only in mode 2, which is set when the slide-in finishes. ShopMenu still
		// updates on the frame BACK is taken.
		if (ShopMenu.getInstance().getMode() == 2 && (KeyState.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK))) {
			this.state = 3;
			slideOutA();
			GameView.getInstance().showBagClosed();
		}
		ShopMenu.getInstance().update();
	}

	public void enterState() {
		// Resets the selection, mode and grid focus before the slide starts, so reopening always
		// begins on bagGrid.
		ShopMenu.getInstance().cursorPanel.setAnimation(0);
		ShopMenu.getInstance().mainPanel.setAnimation(0);
		GameView.getInstance().setState((byte) 14);
		ShopMenu.getInstance().setMode((byte) 0);
		this.bagGrid.reset();
		this.bagGrid.activate();
		this.shopGrid.reset();
		this.shopGrid.deactivate();
		// The bar is made once and reused, so later openings start from its current Y.
		ensureScrollBarA();
		this.state = 1;
		slideInA();
		ShopMenu.getInstance().setScene(this.bagGrid);
		GameView.getInstance().showBagOpen();
	}

	/**
	 * Y is set only on creation: 20 for vertical slides, Screen.slideLength otherwise.
	 */
	private void ensureScrollBarA() {
		if (this.scrollBarA == null) {
			this.scrollBarA = new ScrollBar();
			if (Screen.verticalSlide) {
				this.scrollBarA.setY(20);
			} else {
				this.scrollBarA.setY(Screen.slideLength);
			}
		}
	}

	private void handleStateOne() {
		ScrollBar bar = this.scrollBarA;
		GameView2.getInstance().updateSlot(bar);
		if (bar.getState() != 1) {
			return;
		}
		ShopMenu.getInstance().setMode((byte) 2);
		this.state = 2;
	}

	/**
	 * Keeps updating the bar until it reports 0; state stays 3 here.
	 */
	private void handleStateThree() {
		ScrollBar bar = this.scrollBarA;
		GameView2.getInstance().updateSlot(bar);
		if (bar.getState() == 0) {
			GameView.getInstance().closeGameDialog();
		}
	}

	private void slideInA() {
		int step;
		int limit;
		// The bar's Y is the second animate argument in both branches, while slideOutA passes it
		// first.
		int startValue = this.scrollBarA.getY();
		if (Screen.verticalSlide) {
			limit = -Screen.slideLength;
			step = -4;
			this.scrollBarA.animate(limit, startValue, 40, step, (byte) 2);
		} else {
			limit = Screen.width;
			step = 4;
			this.scrollBarA.animate(limit, startValue, -40, step, (byte) 4);
		}
	}

	private void slideOutA() {
		// Leaving mode 2 first stops handleStateTwo from taking BACK again during the slide-out.
		ShopMenu.getInstance().setMode((byte) 0);
		int step;
		int finalValue;
		int currentValue = this.scrollBarA.getY();
		if (Screen.verticalSlide) {
			finalValue = -Screen.slideLength;
			step = 16;
			this.scrollBarA.animate(currentValue, finalValue, -32, -step, (byte) 3);
		} else {
			finalValue = Screen.width;
			step = 16;
			this.scrollBarA.animate(currentValue, finalValue, 32, step, (byte) 5);
		}
	}

	public void render(Graphics g) {
		int px;
		Point pos;
		int py;
		GameView.getInstance().drawBackground(g);
		// Panels and lists are placed relative to bagGrid's first cell, so they all move with the
		// slide.
		pos = this.bagGrid.cellPosition(0, 0);
		px = pos.x;
		py = pos.y;
		ShopMenu.getInstance().paintPanel(g, px - 12, py - 85);
		ShopMenu.getInstance().paintGrid(g, this.bagGrid);
		ShopMenu.getInstance().paintGrid(g, this.shopGrid);
		ShopMenu.getInstance().paintSellList(g, px + 30, py - 46);
		ShopMenu.getInstance().paintBuyList(g, px + 30, py - 20);
		ShopMenu.getInstance().paintCursor(g);
		ShopMenu.getInstance().paintTip(g);
		ShopMenu.getInstance().paintSellButton(g);
		ShopMenu.getInstance().paint(g);
		// The bag button is anchored by its bottom-right corner, 5 pixels from the right edge and
		// 2 from the bottom.
		int x = Screen.width - 5;
		int y = Screen.height - 2;
		GameView.getInstance().bagButton.draw(g, x, y, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void syncListPositions() {
		// Uses the bar's X and each grid's static row.
		int offset = this.scrollBarA.getX();
		this.bagGrid.setPosition(offset, bagGridY);
		this.shopGrid.setPosition(offset, shopGridY);
	}

	public ItemGrid bagGrid;
	public ItemGrid shopGrid;
	private ScrollBar scrollBarA;
	private ScrollBar scrollBarB;
	public ItemGrid titleGrid;
	/**
	 * Static row positions, which load moves to 87 and 206 on model 12.
	 */
	private static int bagGridY = 100;
	private static int shopGridY = 228;

	private static MenuScreen instance;
	/**
	 * Filled by loadNames with one entry per titleGrid cell.
	 */
	private boolean[] visible;
	private String[] names;
	/**
	 * 0 until a flow starts, and both update switches ignore 0.
	 */
	private byte state;
	private static int shopRows = 2;
	private static int titleGridY = 100;

	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}

	private MenuScreen() {
	}

	/**
	 * titleGrid's cells are rebuilt from the catalog on every call, so catalog changes show up
	 * each time the screen opens.
	 */
	public void initSecondary() {
		ShopMenu.getInstance().cursorPanel.setAnimation(1);
		ShopMenu.getInstance().mainPanel.setAnimation(3);
		GameView.getInstance().setState((byte) 15);
		ShopMenu.getInstance().setMode((byte) 0);
		loadTitleGrid();
		ensureScrollBarB();
		this.titleGrid.reset();
		ShopMenu.getInstance().setScene(titleGrid);
		this.state = 1;
		slideInB();
		loadNames();
	}

	private void ensureScrollBarB() {
		if (this.scrollBarB == null) {
			this.scrollBarB = new ScrollBar();
			// Unlike scrollBarA, this bar starts at Screen.slideLength whatever the slide
			// direction.
			this.scrollBarB.setY(Screen.slideLength);
		}
	}

	public void updateSecondary() {
		switch (this.state) {
		case 1:
			handleSecondOne();
			break;
		case 2:
			handleSecondTwo();
			break;
		case 3:
			handleSecondThree();
			break;
		}
	}

	private void handleSecondOne() {
		ScrollBar bar = this.scrollBarB;
		GameView2.getInstance().updateSlot(bar);
		if (bar.getState() != 1) {
			return;
		}
		ShopMenu.getInstance().setMode((byte) 2);
		this.state = 2;
	}

	private void handleSecondThree() {
		ScrollBar bar = this.scrollBarB;
		GameView2.getInstance().updateSlot(bar);
		if (bar.getState() == 0) {
			GameView.getInstance().closeGameDialog();
		}
	}

	private void handleSecondTwo() {
		// Unlike handleStateTwo, BACK is taken here without checking ShopMenu's mode.
		if (KeyState.instance.isPressed(Keys.BACK) || GameView2.getInstance().isKeyPressed(Keys.BACK)) {
			this.state = 3;
			slideOutB();
		}
		ShopMenu.getInstance().update();
	}

	/**
	 * Always slides horizontally, with the bar's Y passed second as in slideInA.
	 */
	private void slideInB() {
		int x = Screen.width;
		int startX = this.scrollBarB.getY();
		this.scrollBarB.animate(x, startX, -40, 4, (byte) 4);
	}

	private void slideOutB() {
		ShopMenu.getInstance().setMode((byte) 0);
		int startX = this.scrollBarB.getY();
		int offX = Screen.width;
		int step = 16;
		this.scrollBarB.animate(startX, offX, 32, step, (byte) 5);
	}

	public void renderSecondary(Graphics g) {
		GameView.getInstance().drawBackground(g);
		// Outside state 2, titleGrid follows the bar's slide position.
		if (this.state != 2) {
			int offY = this.scrollBarB.getX();
			this.titleGrid.setPosition(offY, titleGridY);
		}
		Point pos = this.titleGrid.cellPosition(0, 0);
		int px = pos.x;
		int py = pos.y;
		ShopMenu.getInstance().paintPanel(g, px - 12, py - 85);
		ShopMenu.getInstance().paintSellList(g, px + 30, py - 46);
		ShopMenu.getInstance().paintBuyList(g, px + 30, py - 20);
		paintListNames(g);
		ShopMenu.getInstance().paintCursor(g);
		ShopMenu.getInstance().paintTipText(g);
		ShopMenu.getInstance().paint(g);
		GameView2.getInstance().paintButton(g, (byte) 1, (byte) 1);
		GameView2.getInstance().paintButton(g, (byte) 2, (byte) 4);
	}

	/**
	 * Draws names from the first to the last cell in the visible range, each at cell offset i -
	 * first; h is used as the drawString anchor, equal to Graphics.TOP | Graphics.LEFT.
	 */
	private void paintListNames(Graphics g) {
		int fg = 16766720;
		g.setColor(fg);
		int h = 20;
		int selected = this.titleGrid.cells.first();
		int end = this.titleGrid.cells.last();
		for (int i = selected; i <= end; i++) {
			// Cells that loadNames marked from negative ids get the dim colour.
			if (!this.visible[i]) {
				fg = 10824234;
			} else {
				fg = 16766720;
			}
			g.setColor(fg);
			Point item = this.titleGrid.cellPosition(i - selected, 0);
			int ix = item.x;
			int iy = item.y;
			g.drawString(this.names[i], ix, iy, h);
		}
	}

	/**
	 * Must run after loadTitleGrid so that cell ids and counts match; a negative id is drawn in the
	 * dim colour using its positive id.
	 */
	private void loadNames() {
		int count = this.titleGrid.cells.size();
		this.visible = new boolean[count];
		this.names = new String[count];
		for (int i = 0; i < count; i++) {
			this.visible[i] = true;
			int src = i;
			int id = this.titleGrid.getCell(src, 0).getId();
			if (id < 0) {
				this.visible[i] = false;
				id = -id;
			}
			ItemInfo itemMeta = ItemCatalog.getInstance().getInfo(id);
			this.names[i] = itemMeta.name;
		}
	}

}
