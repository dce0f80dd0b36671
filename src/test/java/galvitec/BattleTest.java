/*
 * Plays whole battles with the Bat on the field of the shared running MIDlet. fightTheBat starts a
 * new game, walks to the Bat and accepts the fight; go() then sends the battle GO command, and
 * turn() waits while the timer plays the monster's answer before anything is asserted. The fields
 * copy Game's statics when each test instance is made, so Game.launch must already have run, as
 * StartTest does first in the suite.
 */
package galvitec;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest
{
  MapCanvas mc = Game.mc;
  BattleCanvas bc = Rings.bc;
  Rings midlet = Game.midlet;

  /** From a new game's (2,1) to the Bat at (7,8), and into the fight. */
  void fightTheBat(int strengthUp4) throws Exception
  {
    Game.newGame();
    // Set before walking so the fight uses it; at 10 a single GO fells the Bat.
    mc.strengthUp4 = strengthUp4;
    Game.walk("DDDDDDRRRRRD");
    assertEquals("Fight with Bat (HP:12)?", mc.messageText);
    Game.ok();
    assertSame(bc, Game.shown());
  }

  void go() throws Exception
  {
    Game.command(midlet.battleGoCommand, bc);
  }

  /** Waits out the monster's turn, which BattleTimerTask starts a second after the hero's. */
  void turn() throws Exception
  {
    // 1100 ms outlasts the one-second delay, and settle then waits until BattleTimerTask.flag
    // clears.
    Thread.sleep(1100);
    Game.settle();
    Thread.sleep(100);
  }

  @Test
  public void attackUntilTheMonsterFalls() throws Exception
  {
    fightTheBat(10);
    go();
    turn();
    assertSame(mc, Game.shown());
    assertEquals("Bat is defeated. Exp: +50 ,Coins: +50", mc.messageText);
    assertArrayEquals(new int[] {50, 50, 0}, new int[] {mc.heroExp, mc.coins, MapCanvas.mapTiles[7][8]});
    Game.ok();
    Game.walk("DRRRR");
    Game.ok();
    go();
    turn();
    assertTrue(mc.messageText.endsWith("Slime is defeated. Exp: +50 ,Coins: +50 ,Blood Stone: STR +4"));
    // The Blood Stone raised strengthUp4 from 10 to 11.
    assertEquals(11, mc.strengthUp4);
    assertEquals(13, MapCanvas.mapTiles[11][8]);
    assertEquals(2, mc.tilePatches.size());
  }

  @Test
  public void theMonsterStrikesBackUntilTheHeroFalls() throws Exception
  {
    fightTheBat(0);
    // With one HP left, any hit from the Bat drops the hero to 0.
    mc.heroHp = 1;
    int score = mc.score;
    go();
    turn();
    assertTrue(bc.message, bc.message.matches("Bat (deadly )?attacks : \\d+ pt. damages"));
    assertEquals(0, mc.heroHp);
    // A fallen hero costs 200 points of score.
    assertEquals(score - 200, mc.score);
    assertSame(mc, Game.shown());
  }

  @Test
  public void itemsSpellsSummonsAndEscape() throws Exception
  {
    fightTheBat(0);
    mc.items.addElement(new Integer(1));
    mc.heroHp = 5;
    Game.key(bc, Canvas.RIGHT);
    go();
    Game.command(midlet.battleUseCommand, midlet.itemList);
    turn();
    assertTrue(mc.items.isEmpty());
    assertTrue(mc.heroHp > 5);
    assertEquals("Eric is ready for the command", bc.message);

    mc.spells.addElement(new Integer(1));
    mc.ringIndex = 1;
    mc.heroMp = 2;
    Game.key(bc, Canvas.DOWN);
    Game.key(bc, Canvas.LEFT);
    go();
    assertEquals(2, midlet.castList.size());
    Game.command(midlet.castCommand, midlet.castList);
    assertEquals("Not enough MP.", Game.alert());
    // With 15 MP the first spell goes through and costs 3, leaving 12.
    mc.heroMp = 15;
    Game.command(midlet.castCommand, midlet.castList);
    turn();
    assertEquals(3, bc.monsterHp);
    assertEquals(12, mc.heroMp);
    go();
    // The second cast entry takes the remaining 12 MP.
    Game.select(midlet.castList, 1, midlet.castCommand);
    turn();
    assertEquals(1, bc.bonusLevel);
    assertEquals(0, mc.heroMp);

    int score = mc.score;
    Game.key(bc, Canvas.RIGHT);
    go();
    assertEquals(score - 200, mc.score);
    assertSame(mc, Game.shown());
  }
}
