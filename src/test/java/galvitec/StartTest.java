package galvitec;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
  @Test
  public void loadingEndsOnTheTitleScreen() throws Exception
  {
    Game.launch();
    assertSame(Rings.mc, Game.shown());
    assertEquals(0, Rings.mc.state);
    assertTrue(Rings.mc.titleShown);
  }
}
