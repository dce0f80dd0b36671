/*
 * Runs a turn-based fight between the hero and one monster from a fixed table of fifteen, drawing
 * both portraits, HP bars, a word-wrapped message and a four-slot command menu. StartBattle must
 * be called first: it picks the monster, copies its HP and reads the hero's stats from Rings.mc.
 * HeroAttack and MonsterAttack compute damage with the shared RandomInt generator and set the
 * message. FightBack schedules RuleBattle on a timer thread, and RuleBattle either settles a win
 * or lets the monster strike back. Keys move the menu cursor only on the hero's turn and while no
 * timer round is running.
 */
package galvitec;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas  extends Canvas
{
  int canvasWidth, canvasHeight;
  Font font;
  MonsterObj[] monsters;
  Image[] monsterImages;
  Image heroImage, battleImage;
  int commandIndex, turn, barWidth, bonusLevel;
  String message = "";
  MonsterObj monster;
  static final int TURN_HERO = 0, TURN_MONSTER = 1;
  int monsterIndex, monsterHp, heroMaxHp, heroMaxMp, heroStr, heroAtt, heroDef;
  int mapIndex, tileX, tileY;
  /**
   * Seed is static, so every instance draws from one deterministic sequence that starts at 42.
   */
  final static int Modulus = 139968, Multiplier=3877, Increment=29573;
  static long Seed = 42;

  public BattleCanvas()
  {
    // Arguments in order: name, hp, attack, defense, two resistances, deadly chance against the
    // 0..99 roll, exp, coins. Index 14 gets special handling in RuleBattle.
    monsters = new MonsterObj[15];
    monsterImages = new Image[15];
    monsters[0] = new MonsterObj("Bat", 12, 8, 8, 100, 100, 20, 50, 50);
    monsters[1] = new MonsterObj("Slime", 16, 12, 12, 80, 120, 20, 50, 50);
    monsters[2] = new MonsterObj("Scorpion", 20, 16, 16, 80, 120, 20, 100, 50);
    monsters[3] = new MonsterObj("Wolf", 30, 20, 20, 100, 100, 20, 100, 50);
    monsters[4] = new MonsterObj("Skeleton", 40, 24, 24, 100, 100, 20, 100, 100);
    monsters[5] = new MonsterObj("Fire Fox", 50, 28, 28, 120, 80, 40, 200, 200);
    monsters[6] = new MonsterObj("Orc", 60, 32, 32, 100, 100, 20, 200, 100);
    monsters[7] = new MonsterObj("Minotaur", 70, 36, 36, 100, 100, 20, 300, 100);
    monsters[8] = new MonsterObj("Gargoyl", 80, 40, 40, 120, 80, 20, 400, 100);
    monsters[9] = new MonsterObj("Hydra", 90, 44, 44, 80, 120, 40, 500, 500);
    monsters[10] = new MonsterObj("Green Dragon", 100, 48, 48, 80, 120, 20, 1000, 1000);
    monsters[11] = new MonsterObj("Fire Dragon", 120, 56, 48, 120, 80, 20, 2000, 2000);
    monsters[12] = new MonsterObj("Earth Dragon", 140, 56, 56, 100, 100, 20, 3000, 3000);
    monsters[13] = new MonsterObj("Robot", 160, 56, 56, 80, 80, 40, 5000, 5000);
    monsters[14] = new MonsterObj("Dark King", 240, 64, 64, 100, 100, 40, 0, 0);
    
    canvasWidth=getWidth();
    canvasHeight=Rings.mc.screenHeight;
    // Leaves room beside each HP bar; both bars start 36 px in from their portrait side.
    barWidth =canvasWidth-40;
  }

  int turnDelay=1000;

  public void StartBattle(int monsterIndex, int mapIndex, int tileX, int tileY)
  {
    commandIndex = 0;
    turn = TURN_HERO;
    message = Rings.mc.heroName+" is ready for the command";
    bonusLevel = 0;
    // monster points at the shared table entry, so its hp is copied into monsterHp and only that
    // copy is reduced.
    monster = monsters[monsterIndex];
    this.monsterIndex = monsterIndex;
    this.mapIndex = mapIndex;
    this.tileX = tileX;
    this.tileY = tileY;
    monsterHp = monster.hp;
    // Hero stats are read once here, so changes made in Rings.mc during the fight are not seen
    // until the next StartBattle; heroHp itself is read live.
    heroMaxHp = Rings.mc.GetHeroMaxHP();
    heroMaxMp = Rings.mc.GetHeroMaxMP();
    heroStr = Rings.mc.GetHeroSTR();
    heroAtt = Rings.mc.GetHeroATT();
    heroDef = Rings.mc.GetHeroDEF();
  }

  public void sleep(int m) 
  {
    try { Thread.sleep(m); } catch(Exception e) { }
  }

  // Linear congruential generator, returns a value in 0..99
  public static int RandomInt()
  {
    // From Seed 42: 42*3877+29573 = 192407, mod 139968 = 52439, and 52439*100/139968 = 37. Seed
    // stays below Modulus, which keeps the result under 100.
    Seed=(Seed*Multiplier+Increment)%Modulus;
    return (int)(Seed*100/Modulus);
  }
    
  public void HeroAttack()
  {
    // Example against the Bat with heroAtt 20: the base is 20-8 = 12, a roll of 37 adds 12*37/99 =
    // 4, and the total of 16 is already even. With oilCount 0 the deadly chance is 20, so a roll
    // under 20 keeps 16 and any other roll halves it to 8.
    int damages = heroAtt - monster.defense, deltaDamage;
    if (damages <= 0) damages = 1;
    if (Rings.mc.ringIndex == 4 || Rings.mc.ringIndex == 5)
      if (bonusLevel > 0) damages += Rings.mc.GetHeroLevel() * bonusLevel * RandomInt() / 99;
    deltaDamage = damages * RandomInt() / 99;
    if (deltaDamage <= 0) deltaDamage = 1;
    damages += deltaDamage;
    // Rounding up to an even number makes the later halving exact.
    if (damages % 2 > 0) damages++;
    
    boolean deadly = false;
    // Each oil adds 20 to the deadly chance and 2 to deadly damage. At oilCount 4 or more the
    // chance reaches 100, which is above any roll.
    int deadlyChance = (Rings.mc.oilCount + 1) * 20;
    if (RandomInt() < deadlyChance)
    {
      deadly = true;
      damages += Rings.mc.oilCount * 2;
    }
    else damages /= 2;
    monsterHp -= damages;
    if (monsterHp < 0) monsterHp = 0;
    turn = TURN_HERO;
    message = Rings.mc.heroName;
    if (deadly) message += " deadly";
    message += " attacks : " + damages + " pt. damages";
  }
  
  public void MonsterAttack()
  {
    int damages = monster.attack - heroDef, deltaDamages;
    if (Rings.mc.ringIndex == 3 || Rings.mc.ringIndex == 5)
      if (bonusLevel > 0) damages -= Rings.mc.GetHeroLevel() * bonusLevel * RandomInt() / 99;
    if (damages <= 0) damages = 1;
    deltaDamages = damages * RandomInt() / 99;
    if (deltaDamages <= 0) deltaDamages = 1;
    damages += deltaDamages;
    if (damages % 2 > 0) damages++;
    
    boolean deadly = false;
    // Against the 0..99 roll, a deadlyChance of 20 gives a 20 percent chance of unhalved damage.
    if (RandomInt() < monster.deadlyChance)
    {
      deadly = true;
    }
    else damages /= 2;
    Rings.mc.heroHp -= damages;
    if (Rings.mc.heroHp < 0) Rings.mc.heroHp = 0;
    turn = TURN_MONSTER;
    message = monster.name;
    if (deadly) message += " deadly";
    message += " attacks : " + damages + " pt. damages";
  }
  
  public boolean HeroCheckWin()
  {
    return monsterHp <= 0;
  }
  
  public boolean HeroCheckLose()
  {
    return Rings.mc.heroHp <= 0;
  }

    public void FightBack()
    {
        // Each call starts a new Timer, and RuleBattle then runs on that timer thread after
        // turnDelay milliseconds.
        new Timer().schedule(new BattleTimerTask(), turnDelay);
    }
  
  public void RuleBattle()
    {
        int tileType;
        if (HeroCheckWin()) {
            // The last two digits of the tile value give the type and the next two give the layer:
            // 51038 gives type 38 (treated as 13) and layer 10.
            tileType = MapCanvas.mapTiles[tileX][tileY] % 100;
            if (tileType == 38) {
                tileType = 13;
            }
            int layer = MapCanvas.mapTiles[tileX][tileY] % 10000 / 100;
            if (monsterIndex == 14) {
                // Beating index 14 rewrites two fixed tiles, wherever the fight took place.
                MapCanvas.mapTiles[6][3] = 8;
                MapCanvas.mapTiles[6][4] = 994408;
            } else if (layer == 10) {
                // Layer 10 keeps only the low four digits, so 51038 becomes 1038.
                MapCanvas.mapTiles[tileX][tileY] = MapCanvas.mapTiles[tileX][tileY] % 10000;
            } else {
                MapCanvas.mapTiles[tileX][tileY] = tileType;
            }
            if (tileType == 13 || layer == 11) {
                Rings.mc.UpdateTilePatch(mapIndex, tileX, tileY, tileType);
            }
            if (monsterIndex == 14) {
                LeaveBattle();
                Rings.TextFileInfo(Rings.mc, "King Lionel", "king2.txt");
            } else {
                // The summary is handed to Rings.mc through messageState, and exp and coins are
                // added before the display switches back to it.
                Rings.mc.messageState = 1;
                Rings.mc.messageText = monster.name + " is defeated. Exp: +" + monster.exp + " ,Coins: +" + monster.coins;
                
                Rings.mc.heroExp += monster.exp;
                Rings.mc.coins += monster.coins;
                if (tileType == 13) {
                    Rings.mc.strengthUp4++;
                    Rings.mc.messageText += " ,Blood Stone: STR +4";
                }
                LeaveBattle();
                Rings.display.setCurrent(Rings.mc);
            }
        } else {
            // With no win yet, the monster strikes and the result is painted and held for
            // turnDelay; then either the loss or a new hero turn follows.
            MonsterAttack();
            repaint();
            serviceRepaints();
            sleep(turnDelay);
            if (HeroCheckLose()) {
                // Losing costs 200 score, and the score never goes below zero.
                Rings.mc.score -= 200;
                if (Rings.mc.score < 0) {
                    Rings.mc.score = 0;
                }
                LeaveBattle();
                Rings.display.setCurrent(Rings.mc);
            } else {
                turn = TURN_HERO;
                message = Rings.mc.heroName + " is ready for the command";
                repaint();
                serviceRepaints();
            }
        }
    }
  
  public void LeaveBattle()
  {
    // Resetting oilCount ends its deadly-chance boost, so oil counts only for the current battle.
    Rings.mc.oilCount = 0;
  }
  
  void drawCursor(Graphics g, int x, int y)
  {
    // The red triangle cursor is hidden during the monster's turn.
    if(turn == TURN_MONSTER) return;
    g.setColor(0xff0000);
    g.drawLine(x, y, x, y+9);
    g.drawLine(x+1, y+1, x+1, y+8);
    g.drawLine(x+2, y+2, x+2, y+7);
    g.drawLine(x+3, y+3, x+3, y+6);
    g.drawLine(x+4, y+4, x+4, y+5);
  }
  
  void drawHeroHp(Graphics g)
  {
    // Example: barWidth 136 with 30 of 60 HP gives 68 px of green, then 68 px of red. This needs
    // heroMaxHp above zero and font already set by paint.
    int healthy = barWidth * Rings.mc.heroHp / heroMaxHp;
    int hurt = barWidth - healthy;
    g.setColor(0);
    g.drawString(""+Rings.mc.heroHp + ":" + Rings.mc.heroMp, 36, 38-font.getHeight(), Graphics.TOP|Graphics.LEFT);
    g.setColor(0x008000);
    g.fillRect(36, 38, healthy, 6);
    g.setColor(0xff0000);
    g.fillRect(36 + healthy, 38, hurt, 6);
  }
  
  void drawMonsterHp(Graphics g)
  {
    // The monster bar is anchored on the right: green ends 36 px from the right edge and red fills
    // the rest to its left.
    int healthy = barWidth * monsterHp / monster.hp;
    int hurt = barWidth - healthy;
    g.setColor(0);
    g.drawString(""+monsterHp, canvasWidth - 36, 10, Graphics.RIGHT | Graphics.TOP);
    g.setColor(0x008000);
    g.fillRect(canvasWidth - 36 - healthy, 2, healthy, 6);
    g.setColor(0xff0000);
    g.fillRect(canvasWidth - 36 - barWidth, 2, hurt, 6);
  }
  
  public void paint(Graphics g)
  {
    // The font is taken from the first Graphics seen, and the HP text and the wrapping below
    // depend on it.
    if(font == null)
      font = g.getFont();
    g.setColor(0xffffff);
    g.fillRect(0, 0, canvasWidth, Rings.mc.screenHeight);
    g.drawImage(heroImage, 2, 12, Graphics.LEFT | Graphics.TOP);
    if(turn == TURN_HERO)
    {
      g.setColor(0xff);
      g.drawRect(2, 12, 32, 32);
    }
    drawHeroHp(g);
    g.drawImage(monsterImages[monsterIndex], canvasWidth - 34, 2, Graphics.LEFT | Graphics.TOP);
    if(turn == TURN_MONSTER)
    {
      g.setColor(0xff0000);
      g.drawRect(canvasWidth - 34, 1, 32, 32);
    }
    drawMonsterHp(g);
    switch(turn)
    {
      case TURN_HERO: g.setColor(0xff); break;
      case TURN_MONSTER: g.setColor(0xff0000); break;
    }
    int messageBoxHeight = Rings.mc.screenHeight - 80;
    g.drawRect(1, 46, canvasWidth-3, messageBoxHeight);
    if (message.length() > 0)
    {
      int w = canvasWidth - 8;
      String[] lines = {"", "", "", "", "", "", "", "", "", ""};
      int n = 0;
      // Word-wrap the message into lines that fit the box width
      for (int i = 0; ; i++)
      {
          // Token i+1 is the next space-separated word, and an empty token ends the loop. A word
          // that does not fit starts a new line on its own, even if that word alone exceeds the
          // width.
          String temp = MapCanvas.GetTokenX(message, i + 1, ' ');
          if (temp.equals("")) break;
          String line = lines[n];
          if (line.length() > 0) line += " ";
          line += temp;
          if (font.stringWidth(line) > w) lines[++n] = temp;
          else lines[n] = line;
      }
      for (int i = 0; i <= n; i++)
        g.drawString(lines[i], 5, 50 + font.getHeight()*i, Graphics.LEFT | Graphics.TOP);
    }
    
    // Centers the 94 px command image, clamped at 0, and keeps its top no lower than y 128.
    int commandX=(canvasWidth-94)/2;
    if(commandX<0)
      commandX=0;
    int commandY=Rings.mc.screenHeight-32;
    if(commandY>128)
      commandY=128;
    g.drawImage(battleImage, commandX, commandY, Graphics.LEFT | Graphics.TOP);
    // The slots form a 2x2 grid: 0 and 1 on the top row, 2 and 3 below.
    switch(commandIndex) 
    {
      case 0: drawCursor(g, commandX + 5, commandY + 2); break;
      case 1: drawCursor(g, commandX + 56, commandY + 2); break;
      case 2: drawCursor(g, commandX + 5, commandY + 15); break;
      case 3: drawCursor(g, commandX + 56, commandY + 15); break;
    }
  }
  
  void handleKey(int k)
  {
        // Keys are ignored while a timer round is running or during the monster's turn.
        if(BattleTimerTask.flag) return;
    if(turn == TURN_MONSTER) return;
    int action = getGameAction(k);
    if(action == Canvas.UP)
      commandIndex -= 2;
    else if(action == Canvas.DOWN)
      commandIndex += 2;
    else if(action == Canvas.LEFT)
      commandIndex--;
    else if(action == Canvas.RIGHT)
      commandIndex++;
    // Wraps the index to 0..3: LEFT from 0 gives -1, then 3; DOWN from 2 gives 4, then 0.
    if(commandIndex < 0)
      commandIndex += 4;
    if(commandIndex > 3)
      commandIndex %= 4;
    repaint();
    serviceRepaints();
  }
  
  public void keyPressed(int k)
  {
    handleKey(k);
  }
  
  public void keyRepeated(int k)
  {
    handleKey(k);
  }

}
