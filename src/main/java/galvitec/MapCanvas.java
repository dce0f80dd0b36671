/*
 * Runs the map-exploration screen of a tile-based role-playing game and holds all of the hero's
 * state. init slices the tile, object and monster strip images into per-cell images and reads the
 * event table. NewGame or LoadGame then call NewMap, which loads a map through a cache, reapplies
 * saved tile patches and positions the view. Each key press goes through handleKey, which turns or
 * moves the hero via canEnter, reacts to any event on the target cell and repaints. paint chooses
 * its screen from the loading flag, messageState and state, and draws the map into an off-screen
 * buffer that message boxes reuse as their backdrop.
 */
package galvitec;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapCanvas extends Canvas {
	// Display
int state = 0; // 0: Title; 1: Map; 2: End;
/**
 * screenWidth is set from getWidth in init. screenHeight stays 0 until the first paint reads the
 * clip height, so the vertical view sizing in loadMap depends on a paint having happened first.
 */
int screenWidth;
int screenHeight = 0;

	Font font;

/**
 * Visible tile counts and scroll thresholds, all set by loadMap. minViewX and maxViewX are the
 * hero columns at which updateView stops scrolling and pins the view to a map edge.
 */
int tilesOnWidth,halfTilesWidth,minViewX,maxViewX; 
int tilesOnHeight,halfTilesHeight,minViewY,maxViewY; 
/**
 * viewTileX/Y is the map cell drawn at the top-left of the screen. viewOffsetX/Y is a pixel shift
 * that is non-zero only when the view is pinned to the right or bottom edge.
 */
int viewTileX, viewOffsetX, viewTileY, viewOffsetY;
/**
 * heroSprite indexes objects. handleKey sets 40 for up, 41 for left, 42 for right and 43 for down.
 */
int heroX, heroY, heroSprite;

String titleText="Ring Fantasy";
String versionText = "Version 2.0.0";
String developedForText = "Developed for";
String publisherText = "Northwind by";
String developerText = "Example Studio";
String copyrightText = "2003 (C)";
String portText = "Port by Kim, 2013";

/**
 * Off-screen frame for the map. paint also draws it under message boxes, so the last map frame
 * stays visible behind the text.
 */
Image screenBuffer = null;
Graphics screenBufferGraphics = null;

/**
 * Tile slots 0-52: strips tile0 to tile4 give ten cells each (id k*10+i) and tile5 gives three, so
 * 5*10+3 = 53.
 */
int tilesCount = 53;
Image[] tiles;
/**
 * objects is sized objectsCount+1 because object ids start at 1. Slot 0 stays null, and object id
 * 0 in a map cell means no object.
 */
int objectsCount = 44;
Image[] objects;
/**
 * Filled once by init from the event file. canEnter and NewGame search it in file order for a
 * matching Event.ID.
 */
Vector events = new Vector(32);

/**
 * Set by canEnter during a move attempt and consumed later in the same handleKey call.
 */
Event triggeredEvent;
String messageText = "";
/**
 * 0 means no message. Values 1 to 99 mark a message whose commands paint has not yet swapped in;
 * paint adds 100 once it has.
 */
int messageState = 0;
String pendingText = "";

// Map
static int tileSize = 16;
static int mapWidth;
static int mapHeight;
static int[][] mapTiles;
String currentMap;
/**
 * A name's position in this array is the map index stored in each TilePatch and in saves.
 * Reordering or inserting names would remap existing patches.
 */
String[] mapNames = {"MapS1","MapT1","MapT2","MapT3","MapP1","MapW1","MapW2","MapN1","MapN2","MapD1","MapD2","MapD3","MapD4"};
/**
 * Entries are only ever added, so each map file is parsed at most once per run.
 */
Vector mapCache = new Vector(1);
/**
 * Persistent cell edits, such as collected coins, taken treasure and the broken wall, kept across
 * map changes and saves. loadMap reapplies them on every load.
 */
Vector tilePatches = new Vector(32);

// Hero
String heroName;
int heroHp,heroMp,heroExp,oilCount,coins,strengthUp2,strengthUp4,hpUp,mpUp;
int swordIndex,armorIndex,ringIndex;
int keys; // Door key, used for opening locked door
int score;	

// Spells
int maxSpells = 8;
/**
 * Holds Integer spell ids that index spellNames and the spell tables. SaveGame writes at most
 * maxSpells of them.
 */
Vector spells = new Vector(1);
// 1:IceArrow 2:IceLance 3:IceStorm 4:IceMeteor 
// 5:FireArrow 6:FireRing 7:FireBlast 8:FireMeteor 
// 9:Shiva 10:Ifrit 11:Titan 12:Odin 13:Phoenix


// Items
int maxItems = 12;
/**
 * Holds Integer item codes encoded as type*100+index; for example, 102 is sword index 2. SaveGame
 * keeps at most maxItems of them.
 */
Vector items = new Vector(maxItems);
// Potion, 100 coins, Recover 20HP
// MagicVial, 200 coins, Recover 20MP
// RainbowOil, 300 coins
// FullPotion, 500 coins, Recover 100HP
// Elixir, 1000 coins, Recover all HP and MP
// Strength+2, cannot buy
// Strength+4, cannot buy
// HP+8, cannot buy
// MP+8, cannot buy
// Key, cannot buy

int bonusCode = 0;
/**
 * Captured when a fight event fires: the monster index from the event data, plus the map index and
 * cell where the fight was triggered.
 */
int fightIndex;
int fightMapIndex;
int fightX,fightY;

	MapCanvas()
	{
		super();	
	}
	
	/**
	 * Must run before NewGame or LoadGame, because it fills tiles, objects, events and the battle
	 * images that map drawing and events read. The load gauge is advanced to 20, 40, 60 and 80 as
	 * each stage finishes.
	 */
	public void init()
	{
		screenWidth = this.getWidth();
		screenBuffer = Image.createImage(screenWidth, this.getHeight());
		screenBufferGraphics = screenBuffer.getGraphics();
		tiles = new Image[tilesCount];
		try {
			// Tiles			
			Image tileImage;
			int i,j,k;
			// Strips 0 to 4 hold ten cells each and strip 5 holds three. An exception anywhere in
			// this try skips all remaining strips and leaves their slots null.
			for (k=0; k<=5; k++){
				tileImage = Image.createImage("/galvitec/tile" + k + ".png");
				j = 9;
				if (k == 5)
					j = 2;
				for (i=0; i<=j; i++){
					int tileID = k*10 + i;
					tiles[tileID] = Image.createImage(tileSize, tileSize);
					Graphics tileGraphics = tiles[tileID].getGraphics();
          // Drawing the strip shifted left by tileSize*i puts its i-th 16-pixel cell at the new
          // image's origin; for example, i=3 draws at x=-48.
          tileGraphics.drawImage(tileImage, -tileSize*i, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		catch(Exception e) {System.out.println(e.toString());}		
		Rings.LoadGauge.setValue(20);
		
		// Objects
		objects = new Image[objectsCount+1];
		try {
			for (int i=1; i<=objectsCount; i++)
			{
				if (i == 16)
					Rings.LoadGauge.setValue(40);
				else if (i == 32)
					Rings.LoadGauge.setValue(60);
				// Images load from obj1.png to obj44.png. An exception stops the loop and leaves
				// the later slots null.
				objects[i] = Image.createImage("/galvitec/obj" + i + ".png");
			}			
		}
		catch (Exception e){
			e.printStackTrace();
		}
		Rings.LoadGauge.setValue(80);

		// Events
		TextFile txtF = new TextFile("event");
		Event newEvent;
		String line;
		// Each non-blank line that does not start with # becomes one Event, appended in file
		// order.
		while((line = txtF.readLine()) != null)
		{
			if ((line.trim().length() != 0) && (!line.trim().startsWith("#")))
			{
				newEvent = new Event(line);				
				events.addElement(newEvent);
			}
		}
		txtF.close();

		try {
			// Mon a sprites			
			Image monImage = Image.createImage("/galvitec/mona.png");
			// mona.png supplies monster frames 0-7 and monb.png supplies frames 8-14, using the
			// same negative-offset slicing with 32-pixel cells.
			for (int index=0; index<=7; index++) {
				Rings.bc.monsterImages[index] = Image.createImage(32, 32);
				Graphics gImage = Rings.bc.monsterImages[index].getGraphics();
          gImage.drawImage(monImage, -32*index, 0, Graphics.TOP | Graphics.LEFT);
			}
			
			// Mon b sprites			
			monImage = Image.createImage("/galvitec/monb.png");
			for (int index=0; index<=6; index++) {
				Rings.bc.monsterImages[index+8] = Image.createImage(32, 32);
				Graphics gImage = Rings.bc.monsterImages[index+8].getGraphics();
          gImage.drawImage(monImage, -32*index, 0, Graphics.TOP | Graphics.LEFT);
			}
			
			// Frame 7 of monb.png (x offset -224) becomes the hero's battle image.
			Rings.bc.heroImage = Image.createImage(32, 32);
			Graphics gImage = Rings.bc.heroImage.getGraphics();
      gImage.drawImage(monImage, -32*7, 0, Graphics.TOP | Graphics.LEFT);
			
			// Battle image			
			Rings.bc.battleImage = Image.createImage("/galvitec/battle.png");
		}
		catch (Exception e){}
		
	}

/**
 * Shared result buffer for StringToken. Each call replaces its contents, so tokens must be read
 * with GetStringToken before the next split.
 */
public static Vector StringTokenVector = new Vector(1);

/**
 * Splits s at every Delimiter, keeps empty fields and returns the field count. Trace for "3,4,5":
 * the loop adds "3" and "4", the third search returns -1, the tail "5" is added after the loop,
 * and 3 is returned. An empty string gives one empty field.
 */
public static int StringToken(String s, char Delimiter)
{
	int spPos1,spPos2,count;
	StringTokenVector.removeAllElements();
	spPos2 = -1;
	count = 0;
	do
	{
		count++;
		spPos1 = spPos2 + 1;
		spPos2 = s.indexOf(Delimiter, spPos1);
		if (spPos2 == -1)
			break;
		StringTokenVector.addElement(s.substring(spPos1, spPos2));
	}
	while (true);
	StringTokenVector.addElement(s.substring(spPos1, s.length()));
	return count;
}

/**
 * Zero-based lookup into the last split. An out-of-range index returns an empty string instead of
 * throwing.
 */
public static String GetStringToken(int index)
{
	if (index < 0)
		return "";
	if (index >= StringTokenVector.size())
		return "";
	return (String)StringTokenVector.elementAt(index);
}

/**
 * Returns -1 for a missing field or one that does not parse, so that case cannot be told apart
 * from a stored -1.
 */
public static int GetStringTokenInt(int index)
{
	try
	{
		return Integer.parseInt(GetStringToken(index).trim());
	}
	catch(Exception e)
	{
		return -1;
	}
}

/**
 * One-based field lookup that scans forward one delimiter at a time and does not use the shared
 * buffer. GetTokenX("a,b,c", 2, ',') returns "b". An index below 1 or past the last field returns
 * an empty string.
 */
public static String GetTokenX(String s, int index, char Delimiter)
{
	int spPos1,spPos2,count;
	spPos2 = -1;
	count = 1;
	do
	{
		spPos1 = spPos2 + 1;
		spPos2 = s.indexOf(Delimiter, spPos1);
		if (index == count)
		{
			if (spPos2 != -1)
				return s.substring(spPos1, spPos2);
			else
				return s.substring(spPos1, s.length());
		}
		if (spPos2 == -1)
			break;
		count++;
	}
	while (true);
	return "";
}

public static String GetToken(String s, int index)
{
	return GetTokenX(s,index,',');
}

public static int GetTokenInt(String s, int index)
{
	try
	{
		return Integer.parseInt(GetToken(s,index).trim());
	}
	catch(Exception e)
	{
		return -1;
	}
}

public static int GetTokenInt(String s, int index, char Delimiter)
{
	try
	{
		return Integer.parseInt(GetTokenX(s,index,Delimiter).trim());
	}
	catch(Exception e)
	{
		return -1;
	}
}

	/**
	 * Writes three records. Record 1 holds 20 comma-separated hero fields. Record 2 holds exactly
	 * maxSpells spell slots followed by maxItems item slots, padded with 0. Record 3 holds the
	 * tile patches in binary. LoadGame reads all of them by fixed position, so the field order
	 * must change in both methods together.
	 */
	public void SaveGame()
	{
		RMSAccess ra = new RMSAccess("game");
		String Data1,Data2;
		Data1 = heroName + "," + currentMap + "," + heroX + "," + heroY + "," + heroSprite;
    Data1 = Data1 + "," + heroHp + "," + heroMp + "," + heroExp + "," + oilCount + "," + coins;
    Data1 = Data1 + "," + strengthUp2 + "," + strengthUp4 + "," + hpUp + "," + mpUp;
    Data1 = Data1 + "," + swordIndex + "," + armorIndex + "," + ringIndex + "," + keys + "," + score + "," + bonusCode;
		ra.writeRecordString(1, Data1);

    Data2 = "";
		int size = spells.size();
		if (size > maxSpells) size = maxSpells;
		for (int i=0; i<size; i++)
		{
			int spell = ((Integer)spells.elementAt(i)).intValue();
			if (Data2.length() > 0)
        Data2 = Data2 + ",";
      Data2 = Data2 + "" + spell;
		}

		// Padding to a fixed width keeps the item fields at tokens 9 to 20 however many spells are
		// known. A 0 marks an empty slot, which LoadGame skips.
		for (int i=0; i<(maxSpells-size); i++)
		{
			if (Data2.length() > 0)
        Data2 = Data2 + ",";
      Data2 = Data2 + "0";
		}

		size = items.size();
		if (size > maxItems) size = maxItems;
		// Items always get a leading comma because the spell part above always holds maxSpells
		// slots and is never empty.
		for (int i=0; i<size; i++)
		{
			int item = ((Integer)items.elementAt(i)).intValue();
      Data2 = Data2 + "," + item;
		}

		for (int i=0; i<(maxItems-size); i++)
      Data2 = Data2 + ",0";
		
		ra.writeRecordString(2, Data2);
		
		// Binary layout: a 4-byte patch count at offset 0, then 7 bytes per patch, with map, x and
		// y one byte each and the tile value in 4 bytes. The byte casts keep only the low 8 bits
		// of map, x and y. Two patches need 4+14 = 18 bytes.
		byte[] Data3Bytes = new byte[4+7*tilePatches.size()];
		RMSAccess.Int2Byte(tilePatches.size(),Data3Bytes, 0);
		
		int index = 4;
		for (int i=0; i<tilePatches.size(); i++)
		{
			TilePatch tp = (TilePatch)tilePatches.elementAt(i);
			Data3Bytes[index] = (byte)tp.map;
			Data3Bytes[index+1] = (byte)tp.x;
			Data3Bytes[index+2] = (byte)tp.y;
			RMSAccess.Int2Byte(tp.tile, Data3Bytes, index+3);
			index += 7;
		}
		ra.writeRecord(3, Data3Bytes);		
		ra.close();
	}
	
	/**
	 * When record 1 reads "new", returns false and leaves the game state unchanged. Otherwise
	 * restores hero fields, spells, items and patches, then calls NewMap so the map reloads with
	 * the patches applied and the view placed on the saved position.
	 */
	public boolean LoadGame()
	{
		RMSAccess ra = new RMSAccess("game");
		String Data1,Data2;
		Data1 = ra.readRecordString(1);
		if (Data1.equals("new"))
		{
			ra.close();
			return false;
		}
		heroName = GetToken(Data1,1);
		currentMap = GetToken(Data1,2);
		heroX = GetTokenInt(Data1,3);
		heroY = GetTokenInt(Data1,4);
		heroSprite = GetTokenInt(Data1,5);
		heroHp = GetTokenInt(Data1,6);
		heroMp = GetTokenInt(Data1,7);
		heroExp = GetTokenInt(Data1,8);
		oilCount = GetTokenInt(Data1,9);
		coins = GetTokenInt(Data1,10);
		strengthUp2 = GetTokenInt(Data1,11);
		strengthUp4 = GetTokenInt(Data1,12);
		hpUp = GetTokenInt(Data1,13);
		mpUp = GetTokenInt(Data1,14);
		swordIndex = GetTokenInt(Data1,15);
		armorIndex = GetTokenInt(Data1,16);
		ringIndex = GetTokenInt(Data1,17);
		keys = GetTokenInt(Data1,18);
		score = GetTokenInt(Data1,19);
		bonusCode = GetTokenInt(Data1,20);
		
		Data2 = ra.readRecordString(2);
		spells.removeAllElements();
		// Zero slots written as padding are dropped, so the restored vectors hold only real ids.
		for (int i=0; i<maxSpells; i++)
		{
			int spell = GetTokenInt(Data2, i+1);
			if (spell > 0)
			{
				spells.addElement(new Integer(spell));
			}
		}
		items.removeAllElements();
		for (int i=0; i<maxItems; i++)
		{
			// Item slots follow the spell slots, so item i is token i+maxSpells+1, which gives
			// tokens 9 to 20.
			int item = GetTokenInt(Data2, i+maxSpells+1);
			if (item > 0)
			{
				items.addElement(new Integer(item));
			}
		}
		
		tilePatches.removeAllElements();
		byte Data3Bytes[] = ra.readRecord(3);		
		int count = RMSAccess.Byte2Int(Data3Bytes, 0);
		int index = 4;
		// Mirrors SaveGame's layout: a 4-byte count, then 7-byte entries starting at offset 4.
		for (int i=0; i<count; i++)
		{
			TilePatch tp = new TilePatch(RMSAccess.UByte(Data3Bytes[index]),RMSAccess.UByte(Data3Bytes[index+1]),RMSAccess.UByte(Data3Bytes[index+2]),RMSAccess.Byte2Int(Data3Bytes, index+3));
			index += 7;
			tilePatches.addElement(tp);
		}
		ra.close();
		// Rebuilds the name,x,y,sprite line format that NewMap expects.
		NewMap(currentMap + "," + heroX + "," + heroY + "," + heroSprite);
		return true;
	}

	/**
	 * Linear search of mapNames. Returns -1 when the name is not listed.
	 */
	int findMapIndex(String newMap)
	{
		int mapIndex = -1;
	    int mapCount = mapNames.length;
		for (int i=0;i<mapCount;i++)
		{
			if (newMap.equals(mapNames[i]))
			{
				mapIndex = i;
				break;
			}
		}
		return mapIndex;
	}

	/**
	 * Fills the static mapWidth, mapHeight and mapTiles for newMap, overlays every patch for that
	 * map, then recomputes the view thresholds. A cached grid is copied into a fresh array, so
	 * patches and later edits to mapTiles never change the cached copy.
	 */
	void loadMap(String newMap)
	{
		// Check cache first
		boolean mapLoaded = false;
		for (int i=0; i<mapCache.size(); i++)
		{
			MapCache mapC = (MapCache)mapCache.elementAt(i);
			if (newMap.equals(mapC.name))
			{
				mapLoaded = true;
				mapWidth = mapC.width;
				mapHeight = mapC.height;
				mapTiles = new int[mapWidth][mapHeight];
				for (int x=0; x<mapWidth; x++)
				for (int y=0; y<mapHeight; y++)
				{
					mapTiles[x][y] = mapC.tiles[x][y];
				}
				break;
			}
		}
		
		// Map file format: the first data line is width,height, followed by height rows of width
		// comma-separated cell values. Blank lines and # lines are skipped everywhere. Row i of
		// the file becomes y = i in mapTiles[x][y], and a short row leaves its missing cells at
		// -1.
		if (!mapLoaded)
		{
			// Load it 
			int i,j;
			TextFile txtF = new TextFile(newMap);
			String line;
			while((line = txtF.readLine()) != null)
			{
				if ((line.trim().length() != 0) && (!line.trim().startsWith("#")))
				{
				// MapWidth,MapHeight
					mapWidth = GetTokenInt(line,1); 
					mapHeight = GetTokenInt(line,2); 
				// Map Tiles, blank and comment lines are skipped
					mapTiles = new int[mapWidth][mapHeight];
					i = 0;
					while (i<mapHeight)
					{
						line = txtF.readLine();
						if ((line.trim().length() != 0) && (!line.trim().startsWith("#")))
						{
							StringToken(line,',');
							for (j=0; j<mapWidth; j++)
							{
								mapTiles[j][i] = GetStringTokenInt(j);
							}
							i++;
						}						
					}
				}
			}
			txtF.close();

			// Keep to cache
			MapCache mapC = new MapCache(newMap, mapWidth, mapHeight);
			for (int x=0; x<mapWidth; x++)
			for (int y=0; y<mapHeight; y++)
			{
				mapC.tiles[x][y] = mapTiles[x][y];
			}
      mapCache.addElement(mapC);
		}

		currentMap = newMap;
		// Patches
		int mapIndex = findMapIndex(currentMap);
		int pCount = tilePatches.size();
		for (int i=0; i<pCount; i++)
		{
			TilePatch tp = (TilePatch)tilePatches.elementAt(i);
			if (mapIndex == tp.map)
			{
				mapTiles[tp.x][tp.y] = tp.tile;
			}
		}
		
		// View area
		tilesOnWidth = screenWidth/tileSize;
		if ((tilesOnWidth%tileSize) != 0) tilesOnWidth++;
		halfTilesWidth = tilesOnWidth/2;
		minViewX = halfTilesWidth-1;
		maxViewX = mapWidth-halfTilesWidth-1;

		tilesOnHeight = screenHeight/tileSize;
		if ((tilesOnHeight%tileSize) != 0) tilesOnHeight++;
		halfTilesHeight = tilesOnHeight / 2;
		minViewY = halfTilesHeight-1;
		maxViewY = mapHeight-halfTilesHeight-1;
	}
	
	/**
	 * Picks the first visible cell on each axis. Near the low edge the view starts at 0. Near the
	 * high edge it is pinned so the last map column ends at the screen edge. Otherwise the hero
	 * sits halfTilesWidth cells from the left. With 12 columns on 176 pixels, the right pin gives
	 * viewOffsetX = 176-192 = -16, so the extra column falls off the left edge.
	 */
	void updateView()
	{
		if (heroX <= minViewX) // protect left
		{
			viewTileX = 0;
			viewOffsetX = 0;
		}
		else if (heroX >= maxViewX) // protect right
		{
			viewTileX = mapWidth-tilesOnWidth;
			viewOffsetX = screenWidth-tilesOnWidth*tileSize;
		}
		else
		{
			viewTileX = heroX - halfTilesWidth;
			viewOffsetX = 0;
		}

		if (heroY <= minViewY) // protect top
		{
			viewTileY = 0;
			viewOffsetY = 0;
		}
		else if (heroY >= maxViewY)
		{
			viewTileY = mapHeight-tilesOnHeight;
			viewOffsetY = screenHeight-tilesOnHeight*tileSize;
		}
		else
		{
			viewTileY = heroY - halfTilesHeight;
			viewOffsetY = 0;
		}
	}
	
	/**
	 * Loads the map named by the first event with ID 0, whose data is a full name,x,y,sprite line,
	 * then resets the hero's stats. score starts at 10000, and canEnter lowers it by one per move
	 * attempt.
	 */
	public void NewGame()
	{
		tilePatches.removeAllElements();
		for (int i=0; i<events.size(); i++)
		{
			Event newEvent = (Event)events.elementAt(i);
			if (newEvent.ID == 0)
			{
				NewMap(newEvent.data);
				break;
			}
		}
		heroName = "Eric";
		heroHp = 20;
		heroMp = 10;
		heroExp = 0;
		oilCount = 0;
		coins = 0;
		strengthUp2 = 0;
		strengthUp4 = 0;
		hpUp = 0;
		mpUp = 0;
		swordIndex = 0;
		armorIndex = 0;
		ringIndex = 0;
		spells.removeAllElements();
		keys = 0;
		items.removeAllElements();
		score = 10000;
		bonusCode = 0;
	}

	/**
	 * The EXP needed per level grows by 200: 600 for level 2, 800 more for level 3, and so on.
	 * Trace for 1500 EXP: 1500-600 = 900 (level 2), 900-800 = 100 (level 3), and 100 < 1000 stops
	 * the loop at level 3.
	 */
	public int GetHeroLevel()
	{
		int eNeeded = 600;
		int expLeft = heroExp;
		int level = 1;
		while (true)
		{
			if (expLeft < eNeeded)
				break;
			expLeft -= eNeeded;
			level ++;
			eNeeded += 200;
		}
		return level;
	}

	/**
	 * Walks the same steps as GetHeroLevel and returns what is still missing for the next step.
	 * For 1500 EXP that is 1000-100 = 900.
	 */
	public int GetNextLevelExp()
	{
		int eNeeded = 600;
		int expLeft = heroExp;
		int eNeeded2 = 0;
		while (true)
		{
			if (expLeft < eNeeded)
			{
				eNeeded2 = eNeeded;
				break;
			}
			expLeft -= eNeeded;
			eNeeded += 200;
		}
		return eNeeded2-expLeft;
	}
	
	/**
	 * At level 3 with one HP stone: 20 + 2*4 + 1*8 = 36.
	 */
	public int GetHeroMaxHP()
	{
		return 20 + (GetHeroLevel()-1)*4 + hpUp*8; 
	}

	public int GetHeroMaxMP()
	{
		return 10 + (GetHeroLevel()-1)*2 + mpUp*8; 
	}
	
	/**
	 * Base strength feeds both ATT and DEF. Ring index 5 adds the hero level on top.
	 */
	public int GetHeroSTR()
	{
		int str = 10 + (GetHeroLevel()-1) +strengthUp2*2+strengthUp4*4;
		if (ringIndex == 5) // Phoenix Ring
			str += GetHeroLevel();
		return str;
	}

	public int GetHeroATT()
	{
		int att = GetHeroSTR();
		if (swordIndex > 0)
			att += swordAttacks[swordIndex];
		if (ringIndex == 4) // Odin Ring
			att += GetHeroLevel();
		return att;
	}

	/**
	 * armorIndex 0 adds nothing. For example, STR 12 at level 3 with armour index 2 and ring index
	 * 3 gives 12+5+3 = 20.
	 */
	public int GetHeroDEF()
	{
		int def = GetHeroSTR();
		if (armorIndex > 0)
			def += armorDefenses[armorIndex];
		if (ringIndex == 3) // Titan Ring
			def += GetHeroLevel();
		return def;
	}

	/**
	 * Builds newline-separated text. Every ring, sword, armour and spell index used here must lie
	 * inside its name table, or the lookup throws.
	 */
	public String GetStatus()
	{
		String status = "Level: " + GetHeroLevel() + "\n";
		status += "NextLevelEXP: " + GetNextLevelExp() + "\n";
		status += "HP: " + heroHp + "/" + GetHeroMaxHP() + "\n";
		status += "MP: " + heroMp + "/" + GetHeroMaxMP() + "\n";
		status += "STR: " + GetHeroSTR() + "\n";
		status += "ATT: " + GetHeroATT() + "\n";
		status += "DEF: " + GetHeroDEF() + "\n";
		status += "Coin: " + coins + "\n";
		status += "Key: " + keys + "\n";
		status += "Ring: " + ringNames[ringIndex] + "\n";
		status += "Sword: " + swordNames[swordIndex] + "\n";
		status += "Armor: " + armorNames[armorIndex] + "\n";
		status += "Spell:\n";
		for (int i=0; i<spells.size(); i++) 
		{
			int spell = ((Integer)spells.elementAt(i)).intValue();
			status += " * " + spellNames[spell] + "\n";
		}
		if (bonusCode != 0) status += "BonusCode: " +bonusCode + "\n";
		status += "Score: " + score + "\n";
		return status;
	}

	String[] itemNames = {
		"",
		"Potion",
		"Magic Vial",
		"Rainbow Oil",
		"Full Potion",
		"Elixir", 
		"Soul Stone", // Strength+2
		"Blood Stone", // Strength+4
"Life Stone", // HP+8
"Magic Stone", // MP+8
"Key" // Door Key
	};

	// Get item name by type and index
	public String GetItemName(int type, int index)
	{
		// Type 0 is an item, 1 a sword, 2 armour and 3 a ring; any other type returns an empty
		// name. Codes in items decode as type = code/100 and index = code%100, so 301 names ring
		// 1.
		String name = "";
		switch (type)
		{
			case 0: // Item
				name = itemNames[index];
				break;
			case 1: // Sword
				name = swordNames[index];
				break;
			case 2: // Armor
				name = armorNames[index];
				break;
			case 3: // Ring
				name = ringNames[index];
				break;
		}
		return name;
	}

	/**
	 * Indexed like itemNames. The special items at indexes 6-10 have a price of 0.
	 */
	int[] itemPrices = {
		0, // Empty
		100, // Potion
		200, // MagicVial
		300, // RainboeOil
		500, // FullPotion
		1000, // Elixir
		0,0,0,0,0 // Other special items
	};

	String[] swordNames = {
		"",
		"Short Sword",
		"Sword",
		"Sabre",
		"Board Sword",
		"Claymore",
		"Falchion",
		"Knight Sword",
		"Hero Sword",
		"Sun Sword"
	};
	int[] swordPrices = {0,100,500,1000,2000,4000,8000,0,0,0};
	int[] swordAttacks = {0,2,5,8,12,16,20,24,28,32};

	String[] armorNames = {
		"",
		"Leather Armor",
		"Quilted Armor",
		"Ring Mail",
		"Scale Mail",
		"Chain Mail",
		"Plate Mail",
		"Knight Armor",
		"Hero Armor",
		"Sun Armor"
	};
	int[] armorPrices = {0,100,500,1000,2000,4000,8000,0,0,0};
	int[] armorDefenses = {0,2,5,8,12,16,20,24,28,32};

	String[] ringNames = {
		"",
		"Shiva Ring",
		"Ifrit Ring",
		"Titan Ring",
		"Odin Ring",
		"Phoenix Ring",
	};
	

	String[] spellNames = {
		"",
		"Ice Arrow", // Ice,
		"Ice Lance", // IceLance,
		"Ice Storm", // IceStorm,
		"Ice Meteor", // IceMeteor,
		"Fire Arrow", // FireArrow,
		"Fire Ring", // FireRing,
		"Fire Blast", // FireBlast,
		"Fire Meteor", // FireMeteor,
		"Summon Shiva", // SummonShiva,
		"Summon Infrit", // SummonIfrit,
		"Summon Titan", // SummonTitan,
		"Summon Odin", // SummonOdin,
		"Summon Phoenix" // SummonPhoenix
	};

	/**
	 * Parallel to spellNames by spell id. Entry 0 is a placeholder, so real ids start at 1.
	 */
	int[] spellCosts = {0,600,1200,2400,4800,600,1200,2400,4800,0,0,0,0,0};
	int[] spellMpCosts = {0, 3,6,9,12,3,6,9,12,12,12,12,12,12};
	int[] spellPowers = {0, 6,12,18,24,6,12,18,24,0,0,0,0,0};				


	// Get price by type and index, type 0,1,2 ONLY
	public int GetItemPrice(int type, int index)
	{
		// Rings (type 3) and unknown types return 0.
		int price = 0;
		switch (type)
		{
			case 0: // Item
				price = itemPrices[index];
				break;
			case 1: // Sword
				price = swordPrices[index];
				break;
			case 2: // Armor
				price = armorPrices[index];
				break;
			case 3: // Ring
				break;
		}
		return price;
	}

	/**
	 * Removes only the first entry whose decoded name equals itemName. Because names are compared,
	 * any code that decodes to the same name matches.
	 */
	public void RemoveItem(String itemName)
	{
		for (int i=0; i<items.size(); i++)
		{
			int item = ((Integer)items.elementAt(i)).intValue();
			int type = item/100;
			int index = item%100;
			if (itemName.equals(GetItemName(type,index)))
			{
				items.removeElementAt(i);
				break;
			}
		}
	}
	
	/**
	 * Applies an item's effect by name, capping HP and MP at the current maxima. It does not
	 * remove the item from items, and an unrecognised name does nothing.
	 */
	public void UseItem(String itemName)
	{
		if (itemName.equals(itemNames[1])) // Potion
		{
			heroHp += 20;
			if (heroHp > GetHeroMaxHP()) heroHp = GetHeroMaxHP();
		}
		else if (itemName.equals(itemNames[2])) // MagicVial
		{
			heroMp += 20;
			if (heroMp > GetHeroMaxMP()) heroMp = GetHeroMaxMP();
		}
		else if (itemName.equals(itemNames[3])) // RainboeOil
		{
			oilCount ++;
		}
		else if (itemName.equals(itemNames[4])) // FullPotion
		{
			heroHp += 100;
			if (heroHp > GetHeroMaxHP()) heroHp = GetHeroMaxHP();
		}
		else if (itemName.equals(itemNames[5])) // Elixir
		{
			heroHp = GetHeroMaxHP();
			heroMp = GetHeroMaxMP();
		}
	}

	/**
	 * mapLine has the form name,x,y,sprite. The loading message starts before the load so paint
	 * can show it, and handleKey ignores keys while LoadingMessage.Flag is set.
	 */
	public void NewMap(String mapLine)
	{
		new LoadingMessage("Loading Map").start();
		loadMap(GetToken(mapLine,1));
		heroX = GetTokenInt(mapLine,2);
		heroY = GetTokenInt(mapLine,3);
		heroSprite = GetTokenInt(mapLine,4);
		updateView();
	}
	
  /**
   * Screens in priority order: the loading box, then the message box over the last map frame (both
   * return early), then the title, map or ending screen according to state. The first call also
   * captures the font and screen height used everywhere else.
   */
  public void paint(Graphics g)
	{
		if (font == null) font = g.getFont();
		if (screenHeight == 0) screenHeight = g.getClipHeight();

		// Loading Screen
		if (LoadingMessage.Flag)
		{
					int x_pos = screenWidth / 2;
					int y_pos = (screenHeight + font.getHeight()) / 2;
			 		int wWidth=font.stringWidth(LoadingMessage.Message);
			 		int wHeight=font.getHeight();
					g.setColor(0xffffff);
					g.fillRect((screenWidth-wWidth)/2-4, (screenHeight-wHeight)/2-4,wWidth+8,wHeight+8);
					g.setColor(0x999966);
					g.drawRect((screenWidth-wWidth)/2-4, (screenHeight-wHeight)/2-4,wWidth+8,wHeight+8);

					g.drawString(LoadingMessage.Message, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
			   return;
		}

		if (messageState > 0)
		{
			// The command swap happens once per message, and adding 100 marks it done. Message
			// state 1 offers only OK; every other message state also gets Cancel.
			if (messageState < 100) // Show Commands
			{
				removeCommand(Rings.CommandMenu);
				removeCommand(Rings.CommandSys);
				addCommand(Rings.CommandResponseOK);
				if (messageState != 1) addCommand(Rings.CommandResponseCancel);
				messageState += 100;
			}
			// Greedy word wrap on spaces. Each word is appended while the line fits in
			// screenWidth-8 pixels; otherwise it starts the next line. A word made of a backslash
			// and n forces a line break. The first empty token ends the text, and the box is then
			// drawn font height*(lineIndex+1)+8 pixels tall.
			int maxWidth = screenWidth-8;
			String[] lines = {"","","","","","","","","",""};
			String line;
			int lineIndex = 0;
			int index = 0;
			while (true)
			{
				index ++;
				line = GetTokenX(messageText,index,' ');
				if (line.equals(""))
				{
					g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					int height = font.getHeight()*(lineIndex+1)+8;
					g.setColor(0xffffff);
					g.fillRect(0,0, screenWidth,height);
					g.setColor(0x0);
					g.drawRect(1,1, screenWidth-3,height-3);
					for (int i=0; i<=lineIndex; i++)
					{
						g.drawString(lines[i], 5, 5+font.getHeight()*i, Graphics.TOP | Graphics.LEFT);
					}
					return;
				}
				if (line.equals("\\n"))
				{
					lineIndex++;
					continue;
				}
				String tempLine = lines[lineIndex];
				if (tempLine.length() > 0) tempLine = tempLine + " ";
				tempLine = tempLine + line;
				if (font.stringWidth(tempLine) > maxWidth)
				{
					lineIndex++;
					lines[lineIndex] = line;
				}
				else
				{
					lines[lineIndex] = tempLine;
				}
			}
		}
		if (state == 0) // Title
		{
			// The first title paint shows the credits and starts LoadingMessage(2000). Later
			// paints show title.png and add the Start and Sys commands.
			if (!titleShown)
			{
					// Title Background
					g.setColor(0xffffff);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0x0);
					int y_pos = (screenHeight - 3*font.getHeight()) / 2;
					int x_pos = screenWidth / 2;
					g.drawString(titleText, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString(versionText, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString(developedForText, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString(publisherText, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString(developerText, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString(copyrightText, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString(portText, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					titleShown = true;
					new LoadingMessage(2000).start();
			}
			else
			{
					// Title Background
					g.setColor(0x0);
					g.fillRect(0, 0, screenWidth, screenHeight);
				try {
					Image image = Image.createImage("title.png");
					g.drawImage(image, screenWidth/2, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
				}
				catch(Exception e){}
					// Title
					addCommand(Rings.CommandStart);
					addCommand(Rings.CommandSys);
			}
		}
		else if (state == 1) // Map
		{
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			screenBufferGraphics.setColor(0xffffff);
			screenBufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
			int tileID, objectID;
			// Each cell value decodes as tile = v%100 and object = (v%10000)/100, so 971300 draws
			// tile 0 with object 13. The bounds checks skip columns and rows past the map edge
			// when the map is narrower or shorter than the screen.
			for (int x=0; x<tilesOnWidth; x++)
			for (int y=0; y<tilesOnHeight; y++)
			{
					// Draw map
					if (x + viewTileX < mapTiles.length)
						if (y + viewTileY < mapTiles[0].length)
						{
								int tID = mapTiles[x + viewTileX][y + viewTileY];
								tileID = tID % 100;
								objectID = (tID % 10000) / 100;
							screenBufferGraphics.drawImage(tiles[tileID], viewOffsetX+x*tileSize, viewOffsetY+y*tileSize, Graphics.TOP | Graphics.LEFT);
							if (objectID > 0)
							{
							 screenBufferGraphics.drawImage(objects[objectID], viewOffsetX+x*tileSize, viewOffsetY+y*tileSize, Graphics.TOP | Graphics.LEFT);
							}
						}
			}

			// Draw hero
			if (objects[heroSprite] != null)
      	screenBufferGraphics.drawImage(objects[heroSprite], viewOffsetX+(heroX-viewTileX)*tileSize, viewOffsetY+(heroY-viewTileY)*tileSize, Graphics.TOP | Graphics.LEFT);
			// The frame is composed in screenBuffer first so that message boxes can later redraw
			// exactly this frame under their text.
			g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (state == 2) // End
		{
					g.setColor(0x0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0xFFFF00);
					int y_pos = (screenHeight - 2*font.getHeight()) / 2;
					int x_pos = screenWidth / 2;
					g.drawString("The End", x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString("Your Score:", x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString("" + score, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					g.drawString("Bonus Code:", x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
					y_pos += font.getHeight();
					// A local variable that shadows the bonusCode field. The displayed value comes
					// from the score band; for example, 5500 falls in the above-5000 band.
					int bonusCode = 0;
					if (score > 6000) bonusCode = 95009;
					else if (score > 5000) bonusCode = 88268;
					else if (score > 4000) bonusCode = 78751;
					else if (score > 3000) bonusCode = 61021;
					else if (score > 2500) bonusCode = 50578;
					else if (score > 2000) bonusCode = 45620;
					else if (score > 1500) bonusCode = 33086;
					else if (score > 1000) bonusCode = 29591;
					else bonusCode = 11911;
					g.drawString("" + bonusCode, x_pos, y_pos, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Overwrites the patch for the same map and cell if one exists, otherwise appends a new one. i
	 * reaching count means the loop found no match.
	 */
	public void UpdateTilePatch(int mapIndex, int  x, int y, int tile)
	{
		int count = tilePatches.size();
		int i;
		for (i=0; i<count; i++)
		{
			TilePatch tp = (TilePatch)tilePatches.elementAt(i);
			if ((mapIndex == tp.map) && (x == tp.x) && (y == tp.y))
			{
				tp.tile = tile;
				tilePatches.setElementAt(tp,i);
				break;
			}
		}
		if (i == count)
			tilePatches.addElement(new TilePatch(mapIndex,x,y,tile));
	}

/**
 * Cell of the most recent event found by canEnter. handleKey edits and patches this cell.
 */
int eventX,eventY;
	
	/**
	 * Decides whether the hero may step onto (nX, nY) and records any event there. A cell value v
	 * decodes as tile v%100, object (v%10000)/100 and event v/10000, so 971300 is event 97, object
	 * 13, tile 0. Each call costs one point of score, floored at 0.
	 */
	boolean canEnter(int nX, int nY)
	{
		int tID = mapTiles[nX][nY];
		int tileID = tID % 100;
		int objectID = (tID % 10000) / 100;
		int eventID = tID / 10000;
		score --;
		if (score < 0) score = 0;
		// Starting from NewGame's 10000, these values are reached on the third and sixth move
		// attempts, when events 103 and 104 are forced whatever the cell holds.
		if (score == 9997) eventID = 103;
		if (score == 9994) eventID = 104;
		// An event id with no matching Event leaves triggeredEvent null. Ids 59, 97, 100 and 105
		// decide entry directly: 59 blocks while still triggering, and the other three allow
		// entry. All other events fall through to the tile and object test.
		if (eventID != 0)
		{
			Event newEvent;
			for (int i=0; i<events.size(); i++)
			{
				newEvent = (Event)events.elementAt(i);
				if (newEvent.ID == eventID)
				{
					eventX = nX;
					eventY = nY;
					triggeredEvent = newEvent;
					if (eventID == 59) return false;
					if (eventID == 97) return true;
					if (eventID == 100) return true;
					if (eventID == 105) return true;
					break;
				}
			}
		}
		// Without an object, tiles 0-18 are walkable. With an object, only objects 1 and 44 are.
		if (objectID == 0)
		{
			if (tileID <= 18)
				return true;
		}
		else
		{
			if ((objectID <= 1) || (objectID == 44))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A key press either turns the hero or, if the hero already faces that way, tries to move one
	 * cell. The edge checks run before canEnter so it never indexes outside mapTiles. Any
	 * triggered event is handled even when the move is blocked.
	 */
	void handleKey(int KeyCode)
	{
		// Called on every key press, before the state and loading checks.
		BattleCanvas.RandomInt();
		if (state != 1)
		{
			return;
		}
		if (LoadingMessage.Flag)
		{
			return;
		}

    // Cleared so an event from an earlier key is not handled again when this key triggers none.
    triggeredEvent = null;

    int gameKey = getGameAction(KeyCode);

    if (gameKey == Canvas.UP)	{
			if (heroSprite != 40) // Face ...
				heroSprite = 40;
			else // Move
			{
				if (heroY > 0)
				{
					if (canEnter(heroX,heroY-1))
					{
						heroY--;
						updateView();
					}
				}
			}
		}
		else if (gameKey == Canvas.DOWN)	{
			if (heroSprite != 43) // Face ...
				heroSprite = 43;
			else // Move
			{
				if (heroY < mapHeight-1)
				{
					if (canEnter(heroX,heroY+1))
					{
						heroY++;
						updateView();
					}
				}
			}
		}
		else if (gameKey == Canvas.LEFT)	{
			if (heroSprite != 41) // Face ...
				heroSprite = 41;
			else // Move
			{
				if (heroX > 0)
				{
					if (canEnter(heroX-1,heroY))
					{
						heroX--;
						updateView();
					}
				}
			}
		}
		else if (gameKey == Canvas.RIGHT)	{
			if (heroSprite != 42) // Face ...
				heroSprite = 42;
			else // Move
			{
				if (heroX < mapWidth-1)
				{
					if (canEnter(heroX+1,heroY))
					{
						heroX++;
						updateView();
					}
				}
			}
		}
		if (triggeredEvent != null)
		{
			switch (triggeredEvent.kind)
			{
				case 0: // Change Map
					NewMap(triggeredEvent.data);
					break;
				case 1: // Information
					messageState = 1;
					messageText=GetTokenX(triggeredEvent.data,1,'&');
					break;
				case 2: // Coin
					// Keeping v%10000 drops the event part but keeps the object and tile, so the
					// coins cannot be collected again. The patch preserves this across map reloads
					// and saves.
					mapTiles[eventX][eventY] = mapTiles[eventX][eventY] % 10000;
					UpdateTilePatch(findMapIndex(currentMap), eventX, eventY, mapTiles[eventX][eventY]);
					int coinCount = GetTokenInt(triggeredEvent.data, 1);
					coins += coinCount;
					messageState = 1;
					messageText = "Found " + coinCount + " coins.";
					break;
				case 3: // Treasure
					boolean pickedUp = false;
					int itemCode = GetTokenInt(triggeredEvent.data, 1);
					int typeID = itemCode/100;
					int indexID = itemCode%100;
					String itemName = GetItemName(typeID, indexID);
					// Type-0 indexes 6 to 10 take effect immediately instead of being stored, so
					// they never use bag space.
					if ((typeID == 0) && (indexID > 5))
					{
						pickedUp = true;
						messageState = 1;
						messageText = "Found " + itemName + ".";
						switch (indexID)
						{
							case 6: // Strength+2
								strengthUp2++;
								messageText += " Strength +2";
								break;
							case 7: // Strength+4
								strengthUp4++;
								messageText += " Strength +4";
								break;
							case 8: // HP+8
								hpUp++;
								messageText += " HP +8";
								break;
							case 9: // MP+8
								mpUp++;
								messageText += " MP +8";
								break;
							case 10: // Key
								keys++;
								break;
						}
					}
					else
					{
						if (items.size() < maxItems)
						{
							pickedUp = true;
							items.addElement(new Integer(itemCode));
							messageState = 1;
							messageText = "Found " + itemName + ".";
						}
					}
					if (pickedUp)
					{
						mapTiles[eventX][eventY] = mapTiles[eventX][eventY] % 10000;
						// Once the event is stripped, a cell left as plain tile 22 is changed to
						// tile 23.
						if (mapTiles[eventX][eventY] == 22) mapTiles[eventX][eventY] = 23;
						UpdateTilePatch(findMapIndex(currentMap), eventX, eventY, mapTiles[eventX][eventY]);
					}
					else
					{
						messageState = 1;
						messageText = "Bag full, no room for " + itemName + ".";						
					}
					break;
				case 4: // Inn
					messageState = 2;
					messageText = "Get some rest for 100 coins?";
					break;
				case 5: // Shop A
					messageState = 3;
					messageText = "Shopping today?";
					break;
				case 6: // Door
					if (keys == 0)
					{
						messageState = 1;
						messageText = "Door locked. No key to open it. ";
					}
					else
					{
						messageState = 4;
						messageText = "Door locked. Open it?";
					}
					break;
				case 7: // Fight!						
					fightIndex=GetTokenInt(triggeredEvent.data, 1);
					fightMapIndex=findMapIndex(currentMap);
					fightX=eventX;
					fightY=eventY;
					messageState = 5;
					// fightIndex is read directly from the event data and indexes
					// Rings.bc.monsters.
					messageText = "Fight with " + Rings.bc.monsters[fightIndex].name + " (HP:" + Rings.bc.monsters[fightIndex].hp +")?";
					break;
				case 8: // Queen
					messageState = 6;
					messageText = "The queen seems very sad. Will you talk to her?";
					break;
				case 9: // Princess
					messageState = 8;
					messageText = "The princess is locked with the chains. Realse her?";
					break;
				case 11: // Bar
					messageState = 9;
					messageText = "Have some drink and gossip?";
					break;
				case 12: // Ending!
					state = 2;
					removeCommand(Rings.CommandMenu);
					removeCommand(Rings.CommandSys);
					addCommand(Rings.CommandTheEnd);
					break;								
				case 13: // Broken wall
					// 971300 encodes event 97, object 13 and tile 0, and canEnter always lets the
					// hero onto event-97 cells. The cell to the left becomes plain tile 14, which
					// requires eventX >= 1.
					mapTiles[eventX][eventY] = 971300;
					UpdateTilePatch(findMapIndex(currentMap), eventX, eventY, mapTiles[eventX][eventY]);
					mapTiles[eventX-1][eventY] = 14;
					UpdateTilePatch(findMapIndex(currentMap), eventX-1, eventY, mapTiles[eventX-1][eventY]);
					break;
				case 14: // Waking up
					messageState = 1;
					messageText = "Where am I? The last thing I can remember is that phone rings ...";
					break;
				case 15: // Stuck
					messageState = 1;
					messageText = "I can not be stuck here. I must find my way home ...";
					break;
				case 16: // Information
					messageState = 1;
					messageText=GetTokenX(triggeredEvent.data,1,'&');
					break;
				case 17:
					// Works like the coin case: the event is stripped so it fires only once, then
					// the event text up to the first & is shown.
					mapTiles[eventX][eventY] = mapTiles[eventX][eventY] % 10000;
					UpdateTilePatch(findMapIndex(currentMap), eventX, eventY, mapTiles[eventX][eventY]);
					messageState = 1;
					messageText=GetTokenX(triggeredEvent.data,1,'&');
					break;
			}
		}
		this.repaint();
		// serviceRepaints makes the pending paint run before returning, so the new position or
		// message is drawn before the next key is handled.
		this.serviceRepaints();
	}

	public void keyPressed(int KeyCode)
	{
		handleKey(KeyCode);
	} //-- keyPressed

	/**
	 * A held key repeats the same turn-or-move step.
	 */
	public void keyRepeated(int KeyCode)
	{
		handleKey(KeyCode);
	} //-- keyRepeated


// Status
boolean titleShown = false;

}
