/*
 * Walks the field and the town of a fresh game and checks how map tiles, messages, score and hero
 * state change. Sprites run from 40 to 43 for facing up, left, right and down, as Game.walk picks
 * them. One test instead feeds TextFile a stream that returns at most 100 bytes per read.
 */
package galvitec;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WorldTest
{
  MapCanvas mc = Game.mc;

  @Test
  public void newGameStartsOnEventZeroAndWalks() throws Exception
  {
    Game.launch();
    Game.system(0);
    assertEquals("MapS1", mc.currentMap);
    assertEquals(1, mc.state);
    assertEquals(10000, mc.score);
    // Sprite 43 means facing down.
    assertArrayEquals(new int[] {2, 2, 43}, new int[] {mc.heroX, mc.heroY, mc.heroSprite});
    // The first UP only turns the hero, with no move and no score cost; the second moves one tile
    // and costs one point.
    Game.key(mc, Canvas.UP);
    assertArrayEquals(new int[] {2, 2, 40, 10000}, new int[] {mc.heroX, mc.heroY, mc.heroSprite, mc.score});
    Game.key(mc, Canvas.UP);
    assertArrayEquals(new int[] {2, 1, 9999}, new int[] {mc.heroX, mc.heroY, mc.score});
    // Pressing into the north wall leaves the hero at (2,1) yet still costs one point per press.
    Game.walk("UU");
    assertArrayEquals(new int[] {2, 1, 9997}, new int[] {mc.heroX, mc.heroY, mc.score});
    assertTrue(mc.messageText.startsWith("Where am I?"));
    Game.walk("UUU");
    assertTrue(mc.messageText.startsWith("I can not be stuck here."));
    Game.ok();
    // OK clears the message state.
    assertEquals(0, mc.messageState);
  }

  @Test
  public void gateToTheTownAndBack() throws Exception
  {
    Game.toTown();
    assertArrayEquals(new int[] {1, 8, 42}, new int[] {mc.heroX, mc.heroY, mc.heroSprite});
    assertEquals("MapT1", mc.currentMap);
    // Stepping back west through the gate lands on the field at (13,8), facing left.
    Game.walk("L");
    assertEquals("MapS1", mc.currentMap);
    assertArrayEquals(new int[] {13, 8, 41}, new int[] {mc.heroX, mc.heroY, mc.heroSprite});
  }

  @Test
  public void mapAndEventFilesAreReadToTheirEndPastShortReads() throws Exception
  {
    // 40000 bytes at 100 per read need 400 reads, so TextFile must keep reading until the stream
    // ends.
    final byte[] text = new byte[40000];
    for (int i = 0; i < text.length; i++)
      text[i] = (byte) ('a' + i % 26);
    TextFile file = new TextFile("MapS1")
    {
      InputStream openStream(String u)
      {
        return new ByteArrayInputStream(text)
        {
          public synchronized int read(byte[] b, int off, int len)
          {
            return super.read(b, off, Math.min(len, 100));
          }
        };
      }
    };
    // The buffer is checked straight after construction, so the constructor reads the whole stream
    // through openStream.
    assertArrayEquals(text, file.buffer);
  }

  @Test
  public void coinsAreFoundOnceAndBackInANewGame() throws Exception
  {
    Game.newGame();
    Game.walk("DDDDDDDR");
    assertEquals(50, mc.coins);
    assertEquals("Found 50 coins.", mc.messageText);
    // The coin tile is cleared, so walking off and back onto it finds nothing more.
    assertEquals(0, MapCanvas.mapTiles[3][8]);
    Game.ok();
    Game.walk("LR");
    assertEquals(50, mc.coins);
    Game.newGame();
    // A new game puts the coin tile back.
    assertEquals(20000, MapCanvas.mapTiles[3][8]);
    assertEquals(0, mc.coins);
  }

  @Test
  public void treasuresStonesKeysAndAFullBag() throws Exception
  {
    Game.newGame();
    Game.walk("DDRD");
    assertEquals("Found Potion.", mc.messageText);
    // An opened chest becomes tile 23.
    assertEquals(23, MapCanvas.mapTiles[3][4]);
    Game.walk("RRD");
    assertEquals(1, mc.strengthUp2);
    Game.walk("RRD");
    assertEquals(1, mc.keys);
    assertEquals("[1]", mc.items.toString());
    while (mc.items.size() < mc.maxItems)
      mc.items.addElement(new Integer(1));
    Game.walk("RRD");
    assertEquals("Bag full, no room for Short Sword.", mc.messageText);
    // With the bag full the tile is left as it was, so the sword can still be taken later.
    assertEquals(60022, MapCanvas.mapTiles[9][4]);
  }

  @Test
  public void innAndBar() throws Exception
  {
    Game.toTown();
    Game.walk("DDDDDRRRU");
    assertEquals("Get some rest for 100 coins?", mc.messageText);
    Game.ok();
    // With no coins the inn refuses, and the hero must step away and back to be asked again.
    assertEquals("Sorry, you don't enough coins.", mc.messageText);
    Game.ok();
    mc.coins = 150;
    mc.heroHp = 3;
    Game.walk("U");
    Game.ok();
    // Resting costs 100 coins, refills HP and leaves the hero at (4,13) facing up.
    assertEquals(50, mc.coins);
    assertEquals(mc.GetHeroMaxHP(), mc.heroHp);
    assertArrayEquals(new int[] {4, 13, 40}, new int[] {mc.heroX, mc.heroY, mc.heroSprite});
    Game.walk("RRRRRRRRU");
    assertEquals("Have some drink and gossip?", mc.messageText);
    Game.ok();
    assertTrue(mc.messageText.startsWith("Bartender: \\n You need to EQUIP"));
  }

  @Test
  public void doorQueenAndPrincess() throws Exception
  {
    Game.toTown();
    Game.walk("RRRRRRRRRRRUUUU");
    // Without a key the locked door stops the hero at (12,5).
    assertEquals("Door locked. No key to open it. ", mc.messageText);
    assertArrayEquals(new int[] {12, 5}, new int[] {mc.heroX, mc.heroY});
    Game.ok();
    Game.walk("LLLLLLLLL");
    assertEquals("The queen seems very sad. Will you talk to her?", mc.messageText);
    Game.ok();
    assertTrue(Game.alert().startsWith("Queen:"));
    Game.ok();
    // Talking to the queen gives one key; talking again only repeats her plea.
    assertEquals(1, mc.keys);
    Game.walk("L");
    assertEquals("Queen: Please find my daughter, the princess.", mc.messageText);
    Game.ok();
    Game.walk("RRRRRRRRU");
    assertEquals("Door locked. Open it?", mc.messageText);
    Game.ok();
    // Opening the door spends the key and changes the door tile.
    assertEquals(0, mc.keys);
    assertEquals(114, MapCanvas.mapTiles[12][4]);
    Game.walk("UUU");
    assertArrayEquals(new int[] {12, 3}, new int[] {mc.heroX, mc.heroY});
    Game.ok();
    assertTrue(Game.alert().startsWith("Princess:"));
    assertEquals(960022, MapCanvas.mapTiles[12][2]);
    Game.walk("U");
    assertEquals("Found Ifrit Ring.", mc.messageText);
    // Stepping onto the princess's tile gives the Ifrit Ring and turns it into tile 23.
    assertEquals(23, MapCanvas.mapTiles[12][2]);
  }

  @Test
  public void noteAndBrokenWall() throws Exception
  {
    Game.newGame();
    Game.walk("DDDDDDDDDRRRRRRDD");
    assertEquals("A note in the grass: the wall in the south west is cracked.", mc.messageText);
    assertEquals(0, MapCanvas.mapTiles[8][12]);
    Game.ok();
    Game.walk("LLLL");
    // Walking west along the row changes the cracked wall's tile, which the hero then passes
    // through to (2,12).
    assertEquals(971300, MapCanvas.mapTiles[4][12]);
    Game.walk("LLL");
    assertArrayEquals(new int[] {2, 12}, new int[] {mc.heroX, mc.heroY});
  }
}
