/*
 * Runs the MIDlet's screens and routes every command of the game's menus, shop, battle and map
 * dialogs. startApp builds the lists, the console form and both canvases once, shows a loading
 * form and starts a Loading thread. commandAction then switches between screens and changes the
 * shared MapCanvas and BattleCanvas state held in static fields. Inventory entries are Integers
 * whose hundreds digit gives the kind (0 usable, 1 sword, 2 armor, 3 ring) and whose last two
 * digits give the index within that kind. Dialogs on the map are dispatched on mc.messageState
 * when OK or CANCEL is pressed.
 */
package galvitec;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Rings extends MIDlet implements CommandListener {
	/**
	 * Kept static so that TextInfo and TextFileInfo, which are static, and other classes can reach
	 * the display and both canvases.
	 */
	public static  Display display;
	public static MapCanvas mc;
	public static Gauge LoadGauge;
	public static BattleCanvas bc;
	
	/**
	 * Several commands share labels such as "OK" or "CANCEL", but commandAction compares Command
	 * objects by identity, so each screen gets its own instance and a press can be told apart by
	 * which object arrives.
	 */
	public static Command CommandStart, CommandMenu, CommandSys, 
			CommandTheEnd, CommandResponseOK,CommandResponseCancel;
	Command loadExitCommand, battleGoCommand;
	List systemList, menuList, 
		itemList, shopList, buyList, learnList, sellList, castList;
	Command systemGoCommand, menuGoCommand, 
		useItemCommand, equipItemCommand, dropItemCommand, cancelItemCommand,
		shopOkCommand, buyOkCommand, learnOkCommand, sellOkCommand, 
		battleUseCommand, battleUseCancelCommand, castCommand, castCancelCommand,
		consoleOkCommand, consoleCancelCommand;
	Form consoleForm;
	TextField bonusCodeField, newNameField;
	/**
	 * Index of the next bartender hint; it cycles through 0 to 7 in the messageState 109 branch.
	 */
	int bartenderSpeech = 0;

	public void startApp() {
		// A non-null map canvas means the UI was already built, for example when the MIDlet
		// resumes after pauseApp, so the existing map is shown again instead of rebuilding
		// everything and starting another loader.
		if (mc != null)
		{
			display.setCurrent(mc);
			return;
		}
		
		// initialize variables
		CommandStart = new Command("START", Command.SCREEN, 1);
		CommandMenu = new Command("MENU", Command.SCREEN, 1);			
		CommandSys = new Command("SYS", Command.SCREEN, 2);				
		CommandTheEnd = new Command("EXIT", Command.SCREEN, 1);		
		CommandResponseOK = new Command("OK", Command.SCREEN, 1);
		CommandResponseCancel = new Command("CANCEL", Command.SCREEN, 2);
		systemGoCommand = new Command("GO", Command.SCREEN, 1);
		menuGoCommand = new Command("GO", Command.SCREEN, 1);
		useItemCommand = new Command("USE", Command.SCREEN, 1);
		equipItemCommand = new Command("EQUIP", Command.SCREEN, 1);
		dropItemCommand = new Command("DROP", Command.SCREEN, 1);
		cancelItemCommand = new Command("CANCEL", Command.SCREEN, 2);
		shopOkCommand = new Command("OK", Command.SCREEN, 1);
		buyOkCommand = new Command("OK", Command.SCREEN, 1);
		learnOkCommand = new Command("OK", Command.SCREEN, 1);
		sellOkCommand = new Command("OK", Command.SCREEN, 1);
		battleUseCommand = new Command("USE", Command.SCREEN, 1);	
		battleUseCancelCommand = new Command("CANCEL", Command.SCREEN, 2);
		castCommand = new Command("CAST", Command.SCREEN, 1);
		castCancelCommand = new Command("CANCEL", Command.SCREEN, 2);		
		battleGoCommand = new Command("GO", Command.SCREEN, 1);
		consoleOkCommand = new Command("OK", Command.SCREEN, 1);
		consoleCancelCommand = new Command("CANCEL", Command.SCREEN, 2);

		systemList = new List("SYSTEM",
				List.IMPLICIT,
	            new String[] { "New Game","Load Game","Save Game",
	            		"Help","Return","Exit"},
	            null);
		systemList.addCommand(systemGoCommand);
		systemList.setCommandListener(this);
		
		menuList = new List("MENU",
				List.IMPLICIT,
	            new String[] { "Status","Use Item","Equip Item",
	            		"Drop Item","Console","Return"},
	            null);
		menuList.addCommand(menuGoCommand);
		menuList.setCommandListener(this);
		
		shopList = new List("Shopping",
				List.IMPLICIT,
	            new String[] { "Buy Item","Sell Item","Learn Spell","Exit"},
	            null);
		shopList.addCommand(shopOkCommand);
		shopList.setCommandListener(this);
		
		consoleForm = new Form("Console");
		bonusCodeField = new TextField("Bonus Code:", "", 
				20, TextField.NUMERIC);
		newNameField = new TextField("New Name:", "", 20, TextField.ANY);
		consoleForm.append(bonusCodeField);
		consoleForm.append(newNameField);
		consoleForm.addCommand(consoleOkCommand);
		consoleForm.addCommand(consoleCancelCommand);
		consoleForm.setCommandListener(this);
		
		mc = new MapCanvas();	
		mc.setCommandListener(this);
		bc = new BattleCanvas();
		bc.addCommand(battleGoCommand);
		bc.setCommandListener(this);

		// load picture
		Image img = null;
		// If the logo cannot be read the exception is dropped and img stays null, so the ImageItem
		// below is created without an image and the loading form still appears.
		try{
			img = Image.createImage("logo.png");
		} catch (Exception ex) {}
		
		// initialize form
		loadExitCommand = new Command("EXIT", Command.SCREEN, 1);
		Form form = new Form("Ring Fantasy");	
		LoadGauge = new Gauge("", false, 100, 0);		
		form.append(new ImageItem(null, img, 
			ImageItem.LAYOUT_CENTER, null));
		form.append("\nPlease wait for the program loading ...");
		form.append(LoadGauge);
		form.addCommand(loadExitCommand);
		form.setCommandListener(this);
		
		// The display is fetched only after every screen exists, and the loading form is made
		// current before the Loading thread starts.
		display = Display.getDisplay(this);
		display.setCurrent(form);
		
		Loading ld = new Loading();
		ld.start();
	}

	/**
	 * Reads a text resource through TextFile and shows its bytes, converted with the platform
	 * default encoding, in a modal alert that returns to refd.
	 */
	public static void TextFileInfo(Displayable refd, String infoTitle, String fileName)
	{
		TextFile tf = new TextFile(fileName);
		String infoString = new String(tf.buffer);
    	TextInfo(refd, infoTitle, infoString);
	}

	/**
	 * An alert with a FOREVER timeout stays up until the user dismisses it; setCurrent(alert,
	 * refd) then shows refd, so callers pass the screen the player should return to.
	 */
	public static void TextInfo(Displayable refd, String infoTitle, String infoString)
	{				
		Alert alert = new Alert(infoTitle, infoString, null, null);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, refd);
	}
	
	/**
	 * Lists only kind-0 (usable) items, using two passes: the first counts them to size the array
	 * and the second fills it. For example, with items 2, 103 and 5 the values 2 and 5 have 0
	 * hundreds and give two entries, while 103 is skipped. cmd1 and cmd2 let the same list serve
	 * both the map menu and the battle screen.
	 */
	public void ListUseItem(Canvas refd, Command cmd1, Command cmd2)
	{
		int cnt = 0;
		
		for (int y = 0; y < mc.items.size(); y++)
		{
			int z = ((Integer)mc.items.elementAt(y)).intValue();
			int t = z / 100;
			if (t == 0) cnt++;
		}

		if (cnt == 0) 
		{
			TextInfo(refd, "Use Item", "No items can be used.");
			return;
		}
		
		String[] itemString = new String[cnt];
		
		cnt = 0;
		for (int y = 0; y < mc.items.size(); y++)
		{
			int z = ((Integer)mc.items.elementAt(y)).intValue();
			int t = z / 100;
			int c = z % 100;
			if (t == 0) 
			{
				itemString[cnt] = mc.GetItemName(t, c);
				cnt++;
			}
		}
		
		itemList = new List("Use Item",
			List.IMPLICIT, itemString, null);
		itemList.addCommand(cmd1);
		itemList.addCommand(cmd2);
		itemList.setCommandListener(this);
		
		display.setCurrent(itemList);
	}
		
	/**
	 * Each branch is a separate if rather than an else-if, and some of them do not return, so
	 * later tests still run. Only the branch whose Command object is identical to c matches.
	 */
	public void commandAction(Command c, Displayable d) 
	{
		// game control
		if (c == CommandTheEnd)
		{
			notifyDestroyed();
		}
		
		if (c == loadExitCommand)
		{
			notifyDestroyed();
		}

		if (c == CommandSys)
		{
			display.setCurrent(systemList);
		}

		if (c == consoleOkCommand)
		{
			// A blank bonus field skips code handling, so a new name can be set without entering a
			// code.
			String s = bonusCodeField.getString();
			if (s != null && s.trim().length() > 0)
			{
				// A nonzero mc.bonusCode records that a code was already accepted, which limits
				// each game to one code.
				if (mc.bonusCode != 0)
				{
					TextInfo(consoleForm, "Bonus Code", "Only one bonus code allowed.");
					return;
				}
				else
				{
					int code = 0;
					boolean validCode = false;
					// A code that does not parse, or is not listed in the switch, leaves validCode
					// false; the method then returns before the new name is applied.
					try {
						code = Integer.parseInt(s);
						
						switch (code)
						{
						case 29591: validCode = true; mc.strengthUp2 += 1; break;
						case 33086: validCode = true; mc.keys += 1; break;
						case 11911: validCode = true; mc.coins += 1000; break;
						case 61021: validCode = true; mc.mpUp += 1; break;
						case 78751: validCode = true; mc.coins += 10000; break;
						case 45620: validCode = true; mc.hpUp += 1; break;
						case 13168: validCode = true; mc.heroExp += 999999; mc.coins += 999999; mc.keys += 5; break;
						case 50578: validCode = true; mc.strengthUp4 += 1; break;
						case 88268: validCode = true; mc.heroExp += 10000; break;
						case 95009: validCode = true; 
							mc.heroExp += 10000; mc.coins += 10000; mc.mpUp += 1;
							mc.strengthUp4 += 1; mc.hpUp += 1; mc.keys += 1;	break;
						}
					}
					catch (Exception ex)
					{
						System.out.println(ex);
					}
					if (!validCode)
					{
						TextInfo(consoleForm, "Bonus Code", "Invalid bonus code.");
						return;
					}
					else
						mc.bonusCode = code;
				}
			}
			s = newNameField.getString();
			if (s != null && s.trim().length() > 0)
			{
				mc.heroName = s.trim();
			}
			display.setCurrent(mc);
			return;
		}

		if (c == consoleCancelCommand)
		{
			display.setCurrent(mc);
			return;
		}
		
		// battle canvas
		if (c == battleGoCommand)
		{
			// BattleTimerTask.flag is checked here so that presses made while a turn is still in
			// progress are ignored.
			if (BattleTimerTask.flag) return;
			
			switch (bc.commandIndex)
			{
			case 0: // attack
				// The flag is set before HeroAttack so that further presses are rejected during
				// the hero's turn.
				BattleTimerTask.flag = true;
				bc.HeroAttack();
				
				// serviceRepaints forces the hero's attack to be drawn before FightBack produces
				// the monster's counterattack.
				bc.repaint();
				bc.serviceRepaints();
				// Counter Attack
				bc.FightBack();
				break;
			case 1: // item
				ListUseItem(bc, battleUseCommand, battleUseCancelCommand);
				break;
			case 2: // cast spell
				// The ring adds one extra spell slot when ringIndex is above 0. For example, two
				// learned spells with ring 1 give three entries, and the last one is spellNames[1
				// + maxSpells].
				int cnt = mc.spells.size();
				if (mc.ringIndex > 0) cnt++;
				
				if (cnt == 0) 
				{
					TextInfo(bc, "Cast Spell", "No spells can be cast.");
					return;
				}
				
				String[] spellString = new String[cnt];
				
				cnt = 0;
				for (int y = 0; y < mc.spells.size(); y++)
				{
					int z = ((Integer)mc.spells.elementAt(y)).intValue();
					spellString[cnt] = mc.spellNames[z];
					cnt++;
				}
				
				if (mc.ringIndex > 0)
				{
					spellString[cnt] = mc.spellNames[mc.ringIndex + mc.maxSpells];
				}

				castList = new List("Cast Spell",
						List.IMPLICIT, spellString, null);
				castList.addCommand(castCommand);
				castList.addCommand(castCancelCommand);
				castList.setCommandListener(this);
				
				display.setCurrent(castList);
				
    			break;
			case 3: // escape
				// Fleeing costs 200 points but never takes the score below zero: a score of 150
				// becomes 0.
				mc.score -= 200;
				if (mc.score < 0) mc.score = 0;
				bc.LeaveBattle();
				display.setCurrent(mc);
				return;
			}
		}

		if (c == battleUseCommand)
		{
			// The list entry's text is the item name, and RemoveItem and UseItem look the item up
			// by that name; the item is removed before its effect is applied.
			int index = itemList.getSelectedIndex();
			String ss = itemList.getString(index);
			
			// remove from list
			mc.RemoveItem(ss);
			
			// use item
			mc.UseItem(ss);
			// The turn is handed to the hero and the message set before FightBack runs, so the
			// counterattack follows the item use.
			bc.turn = BattleCanvas.TURN_HERO;
			bc.message = mc.heroName + " uses " + ss + ".";
			display.setCurrent(bc);
			
			// counter attack
			bc.FightBack();
		}

		if (c == battleUseCancelCommand)
		{
			display.setCurrent(bc);
			return;
		}

		if (c == castCommand)
		{
			int index = castList.getSelectedIndex();
			String ss = castList.getString(index);
			
			// The chosen list text is matched against every spell name to get the spell's index y,
			// which then indexes the MP-cost, power and cost tables.
			for (int y = 0; y < mc.spellNames.length; y++)
			{
				if (ss.equals(mc.spellNames[y]))
				{
					if (mc.heroMp < mc.spellMpCosts[y])
					{
						TextInfo(castList, "Cast Spell", "Not enough MP.");
						return;
					}
					else
					{
						mc.heroMp -= mc.spellMpCosts[y];
						
						// Ring spells sit after maxSpells in spellNames, at ringIndex + maxSpells,
						// so any index above maxSpells adds a power-up level (bonusLevel) instead
						// of dealing damage.
						if (y > mc.maxSpells)
						{
							bc.bonusLevel += 1;
							bc.turn = BattleCanvas.TURN_HERO;
							bc.message = mc.heroName + " cast " + mc.spellNames[y] 
									 				+ " to power up.";
						}							
						else
						{
							// Ring 1 strengthens spells 1 to 4 and ring 2 strengthens spells 5 to
							// 8, each by hero level × (1 + bonusLevel). For example, at level 5
							// with one power-up a matching spell gains 10.
							int pw = mc.GetHeroSTR() + mc.spellPowers[y];
							if (mc.ringIndex == 1 && y >= 1 && y <= 4)
							{
								pw += mc.GetHeroLevel() * (1 + bc.bonusLevel);
							}
							if (mc.ringIndex == 2 && y >= 5 && y <= 8)
							{
								pw += mc.GetHeroLevel() * (1 + bc.bonusLevel);
							}
							// Resistances are percentages of defense: spells 1 to 4 use waterRes
							// and all others use fireRes. For example, defense 40 with waterRes 50
							// gives md 20, so pw 50 deals 30 damage, while pw 15 gives -5, which
							// is raised to 1.
							int md = bc.monster.defense;
							if (y >= 1 && y <= 4)
								md = md * bc.monster.waterRes / 100;
							else
								md = md * bc.monster.fireRes / 100;

							int damage = pw - md;
							if (damage <= 0) damage = 1;
							bc.monsterHp -= damage;
							if (bc.monsterHp < 0) bc.monsterHp = 0;
	
							bc.turn = BattleCanvas.TURN_HERO;
							bc.message = mc.heroName + " cast " + mc.spellNames[y] 
							   					+ " : " + damage + " pt. damages";
						}
					}
					display.setCurrent(bc);
					// counter attack
					bc.FightBack();
				}
			}
			
			display.setCurrent(bc);
			return;
		}

		if (c == castCancelCommand)
		{
			display.setCurrent(bc);
			return;
		}

		// system
		if (c == systemGoCommand)
		{
			// The cases follow the order of the systemList strings built in startApp, so that
			// array and this switch must change together.
			int index = systemList.getSelectedIndex();
			
			switch (index)
			{
			case 0:	// New Game
	    		// State 0 means no game has started yet, so the first New Game or Load Game swaps
	    		// START for MENU on the map canvas and sets the state to 1.
	    		if (mc.state == 0)
    			{
	    			mc.removeCommand(CommandStart);
	    			mc.addCommand(CommandMenu);
    				mc.state = 1;
    			}
				mc.NewGame();
				display.setCurrent(mc);
				break;
			case 1: // Load Game
				if (!mc.LoadGame())
				{	
					TextInfo(systemList, "Load Game", "No saved game found.");
					return;
				}
				else
				{
		    		if (mc.state == 0)
	    			{
		    			mc.removeCommand(CommandStart);
		    			mc.addCommand(CommandMenu);
	    				mc.state = 1;
	    			}
					display.setCurrent(mc);
				}
				break;
			case 2: // Save Game
				// Saving is refused while mc.state is still 0, before any game has been started or
				// loaded.
				if (mc.state == 0)
				{
					TextInfo(systemList, "Save Game", "Please start the game first. No game saved.");
					return;
				}
				else
				{
					mc.SaveGame();
					display.setCurrent(mc);
				}
				break;
			case 3: // Help
	    		TextFileInfo(mc, "Help", "help.txt");
				break;
			case 4: // Return
				display.setCurrent(mc);
				break;
			case 5: // Exit
				notifyDestroyed();
				return;
			}
		}

		// game menu
		if (c == CommandMenu)
		{
			display.setCurrent(menuList);
		}

		if (c == useItemCommand)
		{
			int index = itemList.getSelectedIndex();
			String ss = itemList.getString(index);
			
			// remove from list
			mc.RemoveItem(ss);
			
			// use item
			mc.UseItem(ss);
			
			display.setCurrent(mc);
			return;
		}

		if (c == equipItemCommand)
		{
			// The selected name is removed from the inventory and then looked up as a sword, then
			// as armor, then as a ring. A previously equipped piece with a nonzero index is put
			// back as 100, 200 or 300 plus its index, so equipping swaps items rather than losing
			// one.
			int index = itemList.getSelectedIndex();
			String ss = itemList.getString(index);
			boolean found = false;
			
			// remove from list
			mc.RemoveItem(ss);
			
			for (int y = 0; y < mc.swordNames.length; y++)
			{
				if (ss.equals(mc.swordNames[y]))
				{
					if (mc.swordIndex > 0)
						mc.items.addElement(new Integer(100 + mc.swordIndex));
					mc.swordIndex = y;
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				for (int y = 0; y < mc.armorNames.length; y++)
				{
					if (ss.equals(mc.armorNames[y]))
					{
						if (mc.armorIndex > 0)
							mc.items.addElement(new Integer(200 + mc.armorIndex));
						mc.armorIndex = y;
						found = true;
						break;
					}
				}
			}
			
			if (!found)
			{
				for (int y = 0; y < mc.ringNames.length; y++)
				{
					if (ss.equals(mc.ringNames[y]))
					{
						if (mc.ringIndex > 0)
							mc.items.addElement(new Integer(300 + mc.ringIndex));
						mc.ringIndex = y;
						found = true;
						break;
					}
				}
			}
			
			display.setCurrent(mc);
			return;
		}

		if (c == dropItemCommand)
		{
			// The drop list is built from every inventory entry in order, so the selected list
			// index is also the position in mc.items.
			int index = itemList.getSelectedIndex();

			mc.items.removeElementAt(index);
			
			display.setCurrent(mc);
			return;
		}

		if (c == cancelItemCommand)
		{
			display.setCurrent(mc);
			return;
		}

		if (c == menuGoCommand)
		{
			String[] itemString = null;
			
			int index = menuList.getSelectedIndex();
			
			// The cases follow the menuList strings built in startApp: Status, Use, Equip, Drop,
			// Console and Return.
			switch (index)
			{
			case 0: // Status
				TextInfo(mc, mc.heroName + ":", mc.GetStatus());
				break;
			case 1: // Use Item
				ListUseItem(mc, useItemCommand, cancelItemCommand);
				break;
			case 2: // Equip Item
				// Counts kinds 1 to 3 (sword, armor, ring) first to size the array, then fills it
				// in a second pass, as ListUseItem does for usable items.
				int cnt = 0;
				
				for (int i = 0; i < mc.items.size(); i++)
				{
					int x = ((Integer)mc.items.elementAt(i)).intValue();
					int y = x / 100;
					if (y == 1 || y == 2 || y == 3) cnt++;
				}

				if (cnt == 0) 
				{
					TextInfo(mc, "Equip Item", "No items can be equipped.");
					return;
				}
				
				itemString = new String[cnt];
				
				cnt = 0;
				
				for (int i = 0; i < mc.items.size(); i++)
				{
					int x = ((Integer)mc.items.elementAt(i)).intValue();
					int y = x / 100;
					int z = x % 100;
					if (y == 1 || y == 2 || y == 3)
					{
						itemString[cnt] = mc.GetItemName(y, z);
						cnt++;
					}
				}
				
				itemList = new List("Equp Item",
					List.IMPLICIT, itemString, null);
				itemList.addCommand(equipItemCommand);
				itemList.addCommand(cancelItemCommand);
				itemList.setCommandListener(this);
				
				display.setCurrent(itemList);
				
    			break;
			case 3: // Drop Item
				if (mc.items.isEmpty())
				{
					TextInfo(mc, "Drop Item", "No items can be dropped.");
					return;
				}
				
				itemString = new String[mc.items.size()];
				
				for (int i = 0; i < mc.items.size(); i++)
				{
					int x = ((Integer)mc.items.elementAt(i)).intValue();
					int y = x / 100;
					int z = x % 100;
					
					itemString[i] = mc.GetItemName(y, z);
				}
				
				itemList = new List("Drop Item",
					List.IMPLICIT, itemString, null);
				itemList.addCommand(dropItemCommand);
				itemList.addCommand(cancelItemCommand);
				itemList.setCommandListener(this);
				
				display.setCurrent(itemList);
				
				break;
			case 4: // Console
				// Both fields are cleared each time the console opens, so old input is not
				// reapplied when OK is pressed.
				bonusCodeField.setString("");
				newNameField.setString("");
				display.setCurrent(consoleForm);
				break;
			case 5: // Return
				display.setCurrent(mc);
				break;
			}
		}

		// map canvas - start new game
		if (c == CommandStart)
		{
			mc.NewGame();
			mc.state = 1;
			mc.removeCommand(CommandStart);
			mc.addCommand(CommandMenu);
			mc.repaint();
		}

		// shopping
		if (c == buyOkCommand)
		{
			// The buy list has fixed positions: 0 to 4 are items 1 to 5, 5 to 10 are swords 1 to
			// 6, 11 to 16 are armors 1 to 6, and 17 is Exit. For example, index 7 gives sword 3,
			// priced at swordPrices[3] and stored as 103.
			int index = buyList.getSelectedIndex();
			int type = 0;
			int price = 0;
			
			if (index == 17)
			{
				display.setCurrent(shopList);
				return;
			}
			
			if (index < 5)
			{
				type = index + 1;
				price = mc.itemPrices[type];
			}
			else if (index < 11)
			{
				type = index - 5 + 1;
				price = mc.swordPrices[type];
				type += 100;
			}
			else if (index < 17)
			{
				type = index - 11 + 1;
				price = mc.armorPrices[type];
				type += 200;
			}
			

			// The item is only added after the price check passes. The room check is done earlier,
			// when the buy list is opened.
			if (price > mc.coins)
			{
				TextInfo(buyList, "Buy Item", "Not enough coins");
				return;
			}
			
			// pay the coins
			mc.coins -= price;
			mc.items.addElement(new Integer(type));
			
			display.setCurrent(shopList);
		}

		if (c == sellOkCommand)
		{
			int index = sellList.getSelectedIndex();
			String ss = sellList.getString(index);
			
			if (ss.equals("Exit"))
			{
				display.setCurrent(shopList);
				return;
			}
			else
			{
				int price = 0;
				
				// Sell entries have the form "name - price", where the price shown is already half
				// the item's price. If parsing fails the price stays 0 and the item is sold for
				// nothing.
				try{
					price = Integer.parseInt(MapCanvas.GetTokenX(ss, 2, '-').trim());
				}
				catch (Exception ex)
				{
				}
				
				ss = MapCanvas.GetTokenX(ss, 1, '-');
				ss = ss.trim();

				// Only the first inventory entry whose name matches is removed, so selling one of
				// two identical items keeps the other.
				for (int i = 0; i < mc.items.size(); i++)
				{
					int x = ((Integer)mc.items.elementAt(i)).intValue();
					int y = x / 100;
					int z = x % 100;
					if (ss.equals(mc.GetItemName(y, z)))
					{
						mc.items.removeElementAt(i);
						mc.coins += price;						
						break;
					}
				}
				
				display.setCurrent(shopList);
				return;
			}
		}
			
		if (c == learnOkCommand)
		{
			int index = learnList.getSelectedIndex();
			String ss = learnList.getString(index);
			
			if (ss.equals("Exit"))
			{
				display.setCurrent(shopList);
				return;
			}
			
			// Learn entries start at spell 1, so list index i means spell i + 1. For example,
			// index 0 is spell 1, and Exit sits at index 8.
			index += 1;
			for (int i = 0; i < mc.spells.size(); i++)
			{
				int x = ((Integer)mc.spells.elementAt(i)).intValue();
				if (index == x)
				{
					TextInfo(learnList, "Learn Spell", "spell alreday learned");
					return;
				}
			}
			
			if (mc.spellCosts[index] > mc.coins)
			{
				TextInfo(learnList, "Learn Spell", "not enough coins");
				return;
			}
			
			mc.coins -= mc.spellCosts[index];
			mc.spells.addElement(new Integer(index));
			
			display.setCurrent(shopList);
		}

		if (c == shopOkCommand)
		{
			int index = shopList.getSelectedIndex();
			
			switch (index)
			{
			case 0: // buy item
				// Opening the buy list is refused when the inventory is full, so the buy handler
				// itself does not need to check capacity.
				if (mc.items.size() >= mc.maxItems)
				{
					TextInfo(shopList, "Buy Item", "No room for new items");
					return;
				}
				// 5 items, 6 swords, 6 armors and Exit make 18 entries, matching the fixed index
				// ranges in the buyOkCommand branch.
				String[] shopString = new String[18];
				int cnt = 0;
				for (int y = 1; y <= 5; y++)
				{
					shopString[cnt] = mc.itemNames[y] + " - " + mc.itemPrices[y];
					cnt++;
				}
				for (int y = 1; y <= 6; y++)
				{
					shopString[cnt] = mc.swordNames[y] + " - " + mc.swordPrices[y];
					cnt++;
				}
				for (int y = 1; y <= 6; y++)
				{
					shopString[cnt] = mc.armorNames[y] + " - " + mc.armorPrices[y];
					cnt++;
				}

				shopString[cnt] = "Exit";
				buyList = new List("Buy Item: " + mc.coins,
									List.IMPLICIT, shopString, null);
				buyList.addCommand(buyOkCommand);
				buyList.setCommandListener(this);
				
				display.setCurrent(buyList);
				break;
			case 1: // sell item
				int cnt1 = 0;
				// Only items with a positive price from GetItemPrice can be sold. The first pass
				// counts them to size the array, with one extra slot left for Exit.
				for (int i = 0; i < mc.items.size(); i++)
				{
					int x = ((Integer)mc.items.elementAt(i)).intValue();
					int y = x / 100;
					int z = x % 100;
					int prc = mc.GetItemPrice(y, z);
					if (prc > 0)
					{
						cnt1++;
					}
				}
				
				if (cnt1 == 0)
				{
					TextInfo(shopList, "Sell Item", "No items to sell");
					return;
				}
				
				String[] sellString = new String[cnt1 + 1];
				cnt1 = 0;
				for (int i = 0; i < mc.items.size(); i++)
				{
					int x = ((Integer)mc.items.elementAt(i)).intValue();
					int y = x / 100;
					int z = x % 100;
					int prc = mc.GetItemPrice(y, z);
					if (prc > 0)
					{
						sellString[cnt1] = mc.GetItemName(y, z) 
							+ " - " + mc.GetItemPrice(y, z) / 2;
						cnt1++;
					}
				}
				sellString[cnt1] = "Exit";

				sellList = new List("Sell Item: " + mc.coins,
							List.IMPLICIT, sellString, null);
				sellList.addCommand(sellOkCommand);
				sellList.setCommandListener(this);
				
				display.setCurrent(sellList);
				break;
			case 2: // learn spell
				// Eight learnable spells (1 to 8) plus Exit make nine entries.
				String[] learnString = new String[9];
				int cnt2 = 0;
				for (int y = 1; y <= 8; y++)
				{
					learnString[cnt2] = mc.spellNames[y] + " - " + mc.spellCosts[y];
					cnt2++;
				}
				learnString[cnt2] = "Exit";

				learnList = new List("Learn Spell: " + mc.coins,
						List.IMPLICIT, learnString, null);
				learnList.addCommand(learnOkCommand);
				learnList.setCommandListener(this);
				
				display.setCurrent(learnList);
    			break;
			case 3: // Exit
				display.setCurrent(mc);
				break;
			}
		}
		
		if (c == CommandResponseOK)
		{
			mc.removeCommand(CommandResponseOK);
			
			// The Cancel command is left on the canvas when messageState is 101.
			if (mc.messageState != 101)
			mc.removeCommand(CommandResponseCancel);
			
			// Costs 100 coins, refills HP and MP, and moves the hero to tile (4, 13). There is no
			// return, so the generic reset at the end of this branch then clears the message and
			// restores the menu commands.
			if (mc.messageState == 102)
			{
				if (mc.coins < 100)
				{
					mc.messageState = 1;
					mc.messageText = "Sorry, you don't enough coins.";

					mc.repaint();
					mc.serviceRepaints();
					return;
				}
								
				mc.coins -= 100;
				mc.heroHp = mc.GetHeroMaxHP();
				mc.heroMp = mc.GetHeroMaxMP();
				mc.heroX = 4; mc.heroY = 13; mc.heroSprite = 40; 
				mc.updateView();
			}

			if (mc.messageState == 103)
			{
				mc.messageState = 0;
				mc.addCommand(CommandMenu);
				mc.addCommand(CommandSys);
				display.setCurrent(shopList);
				return;
			}
			
			if (mc.messageState == 104)
			{
				mc.keys -= 1;
				// Keeps only the low four digits of the tile value and redraws that patch, using
				// up one key. Like state 102, it then falls through to the generic reset.
				MapCanvas.mapTiles[mc.eventX][mc.eventY] %= 10000;
				mc.UpdateTilePatch(mc.findMapIndex(mc.currentMap), 
						mc.eventX, mc.eventY, 
						MapCanvas.mapTiles[mc.eventX][mc.eventY]);
			}

			if (mc.messageState == 105)
			{
				mc.messageState = 0;
				mc.addCommand(CommandMenu);
				mc.addCommand(CommandSys);
				bc.StartBattle(mc.fightIndex, mc.fightMapIndex, mc.fightX, mc.fightY);
				// Fight index 14 first shows the king's text alert, which returns to the battle
				// canvas when dismissed; any other fight goes straight to the battle canvas.
				if (mc.fightIndex == 14)
					TextFileInfo(bc, "King Lionel", "king1.txt");
				else
					display.setCurrent(bc);
				return;
			}
			
			if (mc.messageState == 106)
			{
				// Changes the message to the quest question and shows the queen's text. The map
				// canvas, with the new prompt, reappears once the alert is dismissed.
				mc.messageState = 7;
				mc.messageText = "Do you like to accept this quest?";
				TextFileInfo(mc, "Queen", "queen.txt");
				return;
			}

			if (mc.messageState == 107)
			{
				// Keeps the tile's low four digits, adds 810000, redraws the patch, and gives one
				// key.
				MapCanvas.mapTiles[mc.eventX][mc.eventY] 
						= MapCanvas.mapTiles[mc.eventX][mc.eventY] % 10000 + 810000;
				mc.UpdateTilePatch(mc.findMapIndex(mc.currentMap), mc.eventX, mc.eventY, 
						MapCanvas.mapTiles[mc.eventX][mc.eventY]);
				
				mc.messageState = 0;
				mc.addCommand(CommandMenu);
				mc.addCommand(CommandSys);
				mc.keys += 1;
				mc.repaint();
				mc.serviceRepaints();
				return;
			}
			
			if (mc.messageState == 108)
			{
				MapCanvas.mapTiles[mc.eventX][mc.eventY] = 960022;
				mc.UpdateTilePatch(mc.findMapIndex(mc.currentMap), mc.eventX, mc.eventY, 
						MapCanvas.mapTiles[mc.eventX][mc.eventY]);
				
				mc.messageState = 0;
				mc.addCommand(CommandMenu);
				mc.addCommand(CommandSys);
				TextFileInfo(mc, "Princess", "princess.txt");
				return;
			}

			if (mc.messageState == 109)
			{
				mc.messageState = 1;
				// Shows the next hint in the cycle and leaves messageState at 1. For example,
				// after hint 7 the counter returns to 0.
				switch (bartenderSpeech)
				{
				case 0:
					mc.messageText = "Bartender: \\n You need to EQUIP swords, armors and rings before use them.";
					break;
				case 1:
					mc.messageText = "Bartender: \\n Use the treasure KEY carefully, because it just can be used once.";
					break;
				case 2:
					mc.messageText = "Bartender: \\n Some monsters are very weak to FIRE or ICE spells, so cast the spells wisely.";
					break;
				case 3:
					mc.messageText = "Bartender: \\n Check your STATUS from time to time, and make sure you are in the good condition.";
					break;
				case 4:
					mc.messageText = "Bartender: \\n Use the RAINBOW OIL(s) will temporarily increase your attack power.";
					break;
				case 5:
					mc.messageText = "Bartender: \\n Cast the SUMMON spell(s) will temporarily increase your spell power.";
					break;
				case 6:
					mc.messageText = "Bartender: \\n There lots of HIDDEN treasures on this land, so find them carefully.";
					break;
				case 7:
					mc.messageText = "Bartender: \\n Talk to the QUEEN. You may be the person she needs.";
					break;
				}				
				
				bartenderSpeech += 1;
				if (bartenderSpeech > 7) bartenderSpeech = 0;

				mc.repaint();
				mc.serviceRepaints();
				return;
			}
			
			// Any other message state simply closes the message and restores the MENU and SYS
			// commands.
			mc.messageState = 0;
			mc.addCommand(CommandMenu);
			mc.addCommand(CommandSys);
			
			mc.repaint();
			mc.serviceRepaints();

			return;
		}

		if (c == CommandResponseCancel)
		{
			// Cancel closes any pending question without applying its effect, removing the
			// response commands in the same way as the OK branch.
			mc.removeCommand(CommandResponseOK);
			if (mc.messageState != 101)
			mc.removeCommand(CommandResponseCancel);
			
			mc.messageState = 0;	
			mc.addCommand(CommandMenu);
			mc.addCommand(CommandSys);
			mc.repaint();
			mc.serviceRepaints();
		}
	}
	
	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
