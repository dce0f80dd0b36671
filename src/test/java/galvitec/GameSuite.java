package galvitec;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The tests share one running MIDlet: the start comes first, the ending last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({StartTest.class, WorldTest.class, BattleTest.class, MenuTest.class, ShopTest.class, SystemTest.class, EndingTest.class})
public class GameSuite
{
}
