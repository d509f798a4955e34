/*
 * Runs a shop screen in two flows that share one grid, one scroll bar and the ShopMenu singleton.
 * open() builds a buy or sell item grid, and update() and paint() then drive it. setCategory() or
 * init() builds a priced option selector instead, driven by tick() and paintPanel(); confirming an
 * option spends coins and starts a level through GameView. Both flows step through state 1
 * (waiting for the scroll bar to report state 1), state 2 (the grid is handed to ShopMenu for
 * input) and state 3 (waiting for the scroll bar to report 0, which sets finished). open() or
 * init() must run before any paint or update call, because they create the grid and scroll bar
 * those calls use.
 */
package game.shop;

import engine.input.Keys;
import engine.core.Input;
import engine.gfx.Screen;
import engine.core.Point;
import engine.gfx.Draw;

import game.World;
import game.GameView;
import game.GameView2;
import game.LevelController;
import game.Panel;
import game.ShopData;
import game.TextTable;
import game.scene.PlayScreen;
import game.screen.ScrollBar;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lazily created singleton, so every caller shares one instance and its state between shop visits.
 */
public class ShopView{

	private static ShopView instance;

	private ShopView(){}

	public static ShopView getInstance(){
		if(instance == null){
			instance = new ShopView();
		}
		return instance;
	}

	/**
	 * Holds 1, 2 or 3 as described for update() and tick(); any other value makes those switches
	 * do nothing.
	 */
	private byte state;
	private boolean finished;

	private ItemGrid grid;
	private ScrollBar scrollBar;
	private String[] names;
	
	public boolean isFinished(){
		return this.finished;
	}

	/**
	 * Layout 2 is used for buying and 3 for selling. Layout 5 sizes its first argument from
	 * labels, so labels must be assigned before this call, as init() does. Any other value leaves
	 * the previous grid in place.
	 */
	private void initState(byte state)
	{
		switch (state) {
		case 2:{
			this.grid = new ItemGrid(state);
			this.grid.setLayout(4, 4, 4, 4, 24, 24);
			break;
		}
		case 3:{
			this.grid = new ItemGrid(state);
			this.grid.setLayout(5, 1, 5, 1, 24, 24);
			break;
		}
		case 5:{
			this.grid = new ItemGrid(state);
			this.grid.setLayout(this.labels.length, 1, 3, 1, 24, 24);
			break;
		}
		}
	}

	/**
	 * Ids 7 to 11 all share tab7Ids, and unknown ids fall back to tab1Ids. Names are loaded from
	 * the same array, so names[i] lines up with cell i.
	 */
	private Vector loadItems(int categoryId){

		int[] ids;
		switch(categoryId){
		case 1:
			ids=ShopData.tab1Ids;break;
		case 2:
			ids=ShopData.tab2Ids;break;
		case 3:	
			ids=ShopData.tab3Ids;break;
		case 4:
			ids=ShopData.tab4Ids;break;
		case 5:
			ids=ShopData.tab5Ids;break;
		case 6:
			ids=ShopData.tab6Ids;break;
		case 7:		
			ids=ShopData.tab7Ids;break;
		case 8:
			ids=ShopData.tab7Ids;break;
		case 9:
			ids=ShopData.tab7Ids;break;
		case 10:
			ids=ShopData.tab7Ids;break;
		case 11:
			ids=ShopData.tab7Ids;break;
		case 101:
			ids = ShopData.tab101Ids;break;
		case 102:
			ids = ShopData.tab102Ids;break;
		case 103:
			ids = ShopData.tab103Ids;break;
		case 104:
			ids = ShopData.tab104Ids;break;
		case 105:
			ids = ShopData.tab105Ids;break;
		default :
			ids=ShopData.tab1Ids;
		}
		this.loadNames(ids);
		return this.toItems(ids,-1);
	}

	/**
	 * Builds one cell per id, in array order, each given the value curr; an empty array yields an
	 * empty vector.
	 */
	public Vector toItems(int[] ids,int curr){
		Vector vector =new Vector();
		for(int i = 0;i < ids.length;i++){
			ItemCell cell=new ItemCell();
			cell.setId(ids[i]);
			cell.setValue(curr);
			vector.addElement(cell);
		}
		return vector;
	}

	/**
	 * Only state 3 opens the sell flow; every other value opens the buy flow.
	 */
	public void open(byte state,int categoryId)
	{
		this.finished = false;
		if(state==3){
			ShopMenu.getInstance().mainPanel.setAnimation(2);
			this.initState((byte)3);
			this.openForSell(categoryId);
		}else{
			ShopMenu.getInstance().mainPanel.setAnimation(1);
			this.initState((byte)2);
			this.openForBuy(categoryId);
		}
	}

	private void openForBuy(int categoryId){
		ShopMenu.getInstance().cursorPanel.setAnimation(0);
		Vector vector = loadItems(categoryId);
		this.grid.setItems(vector);
		ShopMenu.getInstance().setMode((byte) 0);
		this.grid.refresh();
		this.grid.reset();
		this.ensureScrollBar();
		this.state = 1;
		// Buying also resets the grid and moves it to negative coordinates. updateScroll() then
		// places it at the scroll bar's x on the next state-1 update.
		this.grid.setPosition(-500, -500);
		this.drawPrompt();
	}
	
	private void openForSell(int catagory){
		ShopMenu.getInstance().cursorPanel.setAnimation(1);
		ShopMenu.getInstance().mainPanel.setAnimation(2);
		Vector vector = loadItems(catagory);
		this.grid.setItems(vector);
		ShopMenu.getInstance().setMode((byte)0);
		this.grid.refresh();
		this.ensureScrollBar();
		this.state=1;
		this.drawPrompt();
	}

	public void paint(Graphics g)
	{
		// The background is drawn first and the buttons last, so the buttons sit on top.
		GameView.getInstance().drawBackground(g);
		this.paintDetails(g);
		ShopMenu.getInstance().paint(g);
		this.paintState(g);
	}

	/**
	 * States 1 and 2 draw two buttons, while state 3 draws only the first.
	 */
	private void paintState(Graphics g){
		GameView2 view = GameView2.getInstance();
		switch(this.state){
		case 1:
			view.paintButton(g, (byte) 1, (byte) 1);
			view.paintButton(g, (byte) 2, (byte) 4);
			break;
		case 2:
			view.paintButton(g, (byte) 1, (byte) 1);
			view.paintButton(g, (byte) 2, (byte) 4);
			break;
		case 3:
			view.paintButton(g, (byte) 1, (byte) 1);
			break;
		}
	}

	public void update()
	{
		switch(this.state){
			case 1:
			{
				// In states 1 and 3 the grid's x follows the scroll bar each frame while it
				// animates.
				this.handleSelect();
				this.updateScroll();
				break;
			}
			case 2:
			{
				updateAfterDeal();
				break;
			}
			case 3:
			{
				this.handleConfirm();
				this.updateScroll();
				break;
			}
		}
	}

	private void updateAfterDeal() {
		// SELECT only counts while ShopMenu is in mode 2. ShopMenu.update() still runs every frame
		// either way.
		if(ShopMenu.getInstance().getMode()==2&& (Input.instance.isPressed(Keys.SELECT)
				|| GameView2.getInstance().isKeyPressed(Keys.SELECT))){
			this.state=3;
			this.drawHint();
		}
		ShopMenu.getInstance().update();
	}

	/**
	 * The scroll bar is created once and reused. setY(75) here only applies on that first
	 * creation.
	 */
	private void ensureScrollBar(){
		if(this.scrollBar == null){
			this.scrollBar = new ScrollBar();
			this.scrollBar.setY(75);
		}
	}

	/**
	 * Once updateSlot leaves the scroll bar in state 1, input moves to ShopMenu with this grid,
	 * and state 2 stops this method from running again.
	 */
	private void handleSelect(){
		GameView2.getInstance().updateSlot(this.scrollBar);
		if(this.scrollBar.getState()==1){
			ShopMenu.getInstance().setScene(this.grid);
			ShopMenu.getInstance().setMode((byte)2);
			this.state = 2;
		}
	}

	/**
	 * Scroll bar state 0 ends the screen; callers poll isFinished().
	 */
	private void handleConfirm(){
		GameView2.getInstance().updateSlot(this.scrollBar);
		if(this.scrollBar.getState() == 0){
			ShopMenu.getInstance().setMode((byte) 0);
			this.finished = true;
		}
	}
	
	private void drawPrompt()
	{
		ShopMenu.getInstance().setMode((byte) 0);
		// The animation always starts at x -120 and at whatever y the scroll bar currently has.
		int x = -120;
		int y = this.scrollBar.getY();
		this.scrollBar.animate(x, y, 46, -4, (byte) 2);
	}

	private void drawHint()
	{
		ShopMenu.getInstance().setMode((byte) 0);
		int y = this.scrollBar.getY();
		int x = Screen.bottomY;
		// The y coordinate is passed as the first argument and Screen.bottomY as the second, which
		// is the reverse of drawPrompt().
		this.scrollBar.animate(y, x, -18, 8, (byte) 3);
	}

	private void paintDetails(Graphics g){
		// Every part is offset from cell (0,0). For example, a cell at (40,140) puts the panel at
		// (28,84) and the sell list at (70,122).
		Point off = this.grid.cellPosition(0, 0);
		int x = off.x;
		int y = off.y;
		ShopMenu.getInstance().paintPanel(g, x-12, y-56);
		ShopMenu.getInstance().paintGrid(g,this.grid);
		ShopMenu.getInstance().paintCursor(g);
		ShopMenu.getInstance().paintSellList(g, x+30, y-18);
		ShopMenu.getInstance().paintTip(g);
		
		ShopMenu.getInstance().paintSellButton(g);
	}

	private void updateScroll() {
		int h=this.scrollBar.getX();
		// When Screen.model is 12, promptY is permanently set to 100. It is static, so the new
		// value carries over to every later screen.
		if(Screen.model==12)
			promptY=100;
		this.grid.setPosition(h,ShopView.promptY);
	}
	private static int promptY=140;
	/**
	 * paintListBody() writes this through an instance reference. Because it is static, it stays
	 * 100 for every later paint once model 12 is seen.
	 */
	private static int listY=140;

	public void paintList(Graphics g){
		paintListBody(g);
		ShopMenu.getInstance().paint(g);
		paintState(g);
	}

	private void paintListBody(Graphics g) {
		// On model 12 the grid is repositioned on every paint, even in state 2. Otherwise its
		// position is frozen while ShopMenu owns it.
		if(Screen.model==12){
			this.listY=100;
			int h=this.scrollBar.getX();
			this.grid.setPosition(h, listY);
		}else if(this.state!=2){
			int h=this.scrollBar.getX();
			this.grid.setPosition(h,listY);
		}
		Point off=this.grid.cellPosition(0, 0);
		int x=off.x;
		int y=off.y;
		ShopMenu.getInstance().paintPanel(g, x-12, y-85);
		this.paintNames(g);
		ShopMenu.getInstance().paintCursor(g);
		ShopMenu.getInstance().paintSellList(g, x+30, y-46);
		ShopMenu.getInstance().paintBuyList(g, x+30, y-20);
		ShopMenu.getInstance().paintTipText(g);
	}

	private void paintNames(Graphics g){
		// i is an absolute item index into names, while i - start is the index of the visible
		// cell. Only selected cells get a gold name, drawn with MIDP anchor 20 (TOP|LEFT).
		int start=this.grid.cells.first();
		int end=this.grid.cells.last();
		int h=20;
		for(int i=start;i<=end;i++){
			ItemCell cell=this.grid.getCell(i-start,0);
			if(cell!=null&&cell.isSelected()){
				g.setColor(0xffd700);
				Point pos=this.grid.cellPosition(i-start,0);
				g.drawString(this.names[i], pos.x, pos.y,h);
			}
		}
	}

	private void loadNames(int[] ids) {
		int length=ids.length;
		// Rebuilt on every load, so names always matches the most recent id array.
		this.names=new String[length];
		for(int i=0;i<length;i++){
			this.names[i]=TextTable.getInstance().getName(ids[i]);
		}
	}

	public void release(){
		// After this, open() or init() must run again before any paint or update call, since those
		// calls read grid.
		this.grid=null;
	}

	private boolean compareMode;

	public void init(boolean compareMode,int[][] options,String[] labels){
		// Compare mode switches GameView to state 19 before the selector is built.
		if(compareMode){
			GameView.getInstance().setState((byte)19);			
		}

		this.options = options;
		this.labels = labels;
		this.compareMode = compareMode;
		this.finished = false;
		this.initState((byte)5);
		this.buildSelector(labels.length);
		this.grid.refresh();
		ShopMenu.getInstance().setScene(this.grid);
		ShopMenu.getInstance().cursorPanel.setAnimation(1);
		ShopMenu.getInstance().mainPanel.setAnimation(4);
		this.ensureScrollBar();
		// This is repeated on purpose: ensureScrollBar() skips setY when the scroll bar
		// already exists.
		this.scrollBar.setY(75);
		state=1;
		this.drawPrompt();
	}

	/**
	 * Makes one placeholder cell per label, so cell index i addresses labels[i], options[i] and
	 * prices[i].
	 */
	private void buildSelector(int numbers)
	{
		Vector vector = new Vector();
		for(int i = 0; i < numbers; ++i)
		{
			ItemCell cell = new ItemCell();
			cell.setValue(-1);
			cell.setId(1);
			vector.addElement(cell);
		}
		this.grid.setItems(vector);
	}

	public void tick()
	{
		switch(this.state){
			case 1:
				this.handleSelect();
				break;
			case 2:	
				// The selector's state 2 uses updateState() rather than updateAfterDeal().
				this.updateState();
				break;
			case 3:
				this.handleConfirm();
				if(this.finished)
				{
					// A confirmed purchase finishes the current level, saves it and starts the
					// chosen one, in that order. A cancel only closes a dialog in compare mode and
					// otherwise does nothing further.
					if(this.confirmed)
					{
						GameView.getInstance().finishLevel();
						GameView.getInstance().saveLevel(this.selectedIndex,this.selectedRow);
						GameView.getInstance().startLevelAt(this.selectedIndex,this.selectedRow, this.selectedCost);
						LevelController.getInstance().setState((byte)0);
					}
					else if(this.compareMode)
					{
						GameView.getInstance().closeGameDialog();
					}
				}
				break;
		}
	}

	/**
	 * Each row of options is a pair: [0] becomes selectedIndex and [1] becomes selectedRow.
	 */
	private int[][] options;
	private String[] labels;
	private int[] prices;
	private boolean confirmed;
	private int selectedIndex;
	private int selectedRow;
	public void updateState()
	{		
		// FIRE is checked first, so it wins when both keys are pressed. Both keys play the closing
		// hint and move to state 3.
		if(Input.instance.isPressed(Keys.FIRE) || GameView2.getInstance().isKeyPressed(Keys.FIRE))
		{
			this.confirmed=true;
			this.state=3;
			this.selectPrice();
			this.drawHint();
		}
		else if(Input.instance.isPressed(Keys.SELECT) || GameView2.getInstance().isKeyPressed(Keys.SELECT))
		{
			this.confirmed=false;
			this.state=3;	
			this.drawHint();
		}	
		ShopMenu.getInstance().update();
	}

	private int selectedCost;
	private void selectPrice()
	{
		// The current cell index selects the price and the option pair. selectedCost comes from
		// priceFor(), not from the price paid.
		PlayScreen play = World.getInstance().player;
		int index = ShopMenu.getInstance().getScene().cells.current();
		int price = this.prices[index];
		// Affordability is checked against the number of coins the player has. For example, a price
		// of 3 with 2 coins fails, and the purchase is not confirmed.
		if(price <= play.coins.getValue())
		{
			this.selectedIndex = this.options[index][0];
			this.selectedRow = this.options[index][1];
			this.selectedCost = priceFor(selectedIndex,selectedRow);
			play.spendCoins(price);
		}
		else this.confirmed = false;
	}

	/**
	 * Only pairs (1,1), (2,1) and (3,1) cost 5; anything else returns -1. For example, (2,1) gives
	 * 5 and (2,2) gives -1.
	 */
	private int priceFor(int stageId, int subStageId) {
		int cost=-1;
		if(stageId==1&&subStageId==1){
			cost=5;
		}else if(stageId==2&&subStageId==1){
			cost=5;
		}else if(stageId==3&&subStageId==1){
			cost=5;
		}
		return cost;
	}

	public String getPriceText()
	{
		// prices stays null until setCategory() runs. After that, the fixed label is followed by
		// the current cell's price.
		if(this.prices == null) return null;
		int index = ShopMenu.getInstance().getScene().cells.current();
		StringBuffer b = new StringBuffer();
		b.append("\n\\y1   价格:\\y6");
		b.append(this.prices[index]);
		return b.toString();
	}

	public String getCurrentName(){
		int index = ShopMenu.getInstance().getScene().cells.current();
		return this.labels[index];
	}

	public void paintPanel(Graphics g)
	{
		// Both layouts end with the same two buttons.
		if(this.compareMode)
			this.paintCompare(g);
		else this.paintDefault(g);

		GameView2.getInstance().paintButton(g, (byte)1, (byte)1);
		GameView2.getInstance().paintButton(g, (byte)2, (byte)4);
	}

	private void paintCompare(Graphics g){
		GameView.getInstance().drawBackground(g);
		//手动更新滚动条
		if(this.state != 2){
			int h=this.scrollBar.getX();
			this.grid.setPosition(h,ShopView.promptY);
		}
		Point off=this.grid.cellPosition(0, 0);
		int x=off.x;
		int y=off.y;
		// The width fits four characters plus 4 pixels. For example, a charWidth of 12 gives 52.
		int w= 4 + (Draw.charWidth<<2);
		int h=this.grid.gridHeight();
		Panel.fillBar(g, x, y, w, h, 0xa15131,60, true);
		// A second bar marks the row under the cursor.
		Panel.fillBar(g, x, ShopMenu.getInstance().getCursorCell().y, w, this.grid.barHeight(), 0, 60, true);
		g.setColor(0x59220c);
		g.drawLine(x, y,x+w,y);//顶
		g.drawLine(x, y,x,y+h);//左
		g.drawLine(x+w, y,x+w,y+h);//右
		g.drawLine(x, y+h,x+w,y+h);//底
		int ySplit;
		// Separators start at i = 1, so no line is drawn above the first row, which the top border
		// already covers.
		for(int i=1;i<this.labels.length;i++){
			ySplit=this.grid.cellPosition(i,0).y;
			g.drawLine(x, ySplit, w+x, ySplit);
		}
		paintItemNames(g,this.grid);
	}

	private void paintItemNames(Graphics g,ItemGrid grid){
		int start=grid.cells.first();
		int end=grid.cells.last();
		int position=grid.cells.current();
		int color=0x000000;
		// Unlike paintNameList(), this passes the absolute index i to cellPosition. The current
		// item is orange and the others black.
		for(int i=start;i<=end;i++){
			color=0x000000;
			if(i==position){
				color=0xff8441;
			}
			Point pos=grid.cellPosition(i,0);
			// This centres text in a 24-pixel row. For example, an ascent of 16 shifts it down by
			// 4.
			int y=pos.y+(24-Draw.ascent)/2;
			Draw.setTextColor(color);
			Draw.drawText(g,this.labels[i], pos.x+2, y,20);
		}
	}

	private void paintDefault(Graphics g){
		if(this.state!=2){
			int index=this.scrollBar.getX();
			// The y position is fixed at 140 here and does not follow promptY or listY.
			this.grid.setPosition(index, 140);
		}
		Point off=this.grid.cellPosition(0, 0);
		int x=off.x;
		int y=off.y;
		ShopMenu.getInstance().paintPanel(g, x-12, y-60);
		ShopMenu.getInstance().paintSellList(g, x+30, y-21);
		this.paintNameList(g);
		ShopMenu.getInstance().paintCursor(g);
		ShopMenu.getInstance().paintTipText(g);

		ShopMenu.getInstance().paint(g);
	}

	/**
	 * Every visible label is drawn in gold, with no selection filter.
	 */
	private void paintNameList(Graphics g){
		g.setColor(0xffd700);
		int start=this.grid.cells.first();
		int end=this.grid.cells.last();
		int h=20;
		for(int i=start;i<=end;i++){
			Point pos=this.grid.cellPosition(i-start,0);
			g.drawString(this.labels[i], pos.x, pos.y,h);
		}
	}

	public void setCategory(int categoryId)
	{
		int[][] options = null;
		String[] labels = null;
		// Only category 4 overrides this with 1, even though category 5 reuses category 4's data.
		this.selectedCost = -1;
		boolean compareMode = true;
		switch(categoryId)
		{
			case 1:
				this.prices = ShopData.shop1Prices;
				options = ShopData.shop1Options;
				labels = ShopData.shop1Labels;
				compareMode = false;
				break;
			case 2:
				this.prices = ShopData.shop2Prices;
				options = ShopData.shop2Options;
				labels = ShopData.shop2Labels;
				compareMode = false;
				break;
			case 3:
				this.prices = ShopData.shop3Prices;
				options = ShopData.shop3Options;
				labels = ShopData.shop3Labels;
				compareMode = false;
				break;
			case 4:
				this.prices = ShopData.shop4Prices;
				options = ShopData.shop4Options;
				labels = ShopData.shop4Labels;
				this.selectedCost = 1;
				compareMode = false;
				break;
			case 5:
				this.prices = ShopData.shop4Prices;
				options = ShopData.shop4Options;
				labels = ShopData.shop4Labels;
				compareMode = false;
				break;	
			case 6:
				this.prices = ShopData.shop6Prices;
				options = ShopData.shop6Options;
				labels = ShopData.shop6Labels;
				compareMode = false;
				break;
			case 7:
				this.prices = ShopData.shop7Prices;
				options = ShopData.shop7Options;
				labels = ShopData.shop7Labels;
				compareMode = false;
				break;
			case 9:
				options = ShopData.shop9Options;
				labels = ShopData.shop9Labels;
				// Categories 9 to 11 use zero prices, so any coin count passes selectPrice(). They
				// keep compareMode true.
				this.prices = new int[]{0,0,0};
				break;
			case 10:
				options = ShopData.shop10Options;
				labels = ShopData.shop10Labels;
				this.prices = new int[]{0,0,0};
				break;
			case 11:
				options = ShopData.shop11Options;
				labels = ShopData.shop11Labels;
				this.prices = new int[]{0,0,0};
				break;
		}
		// Any id not listed, such as 8, reaches init with options and labels still null,
		// compareMode true, and prices left unchanged.
		this.init(compareMode, options, labels);
	}
}
