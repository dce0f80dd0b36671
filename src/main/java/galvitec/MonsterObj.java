/*
 * Record of one monster's stats: name, hit points, attack, defense, two resistances, deadly chance
 * against the 0..99 roll, and exp and coin rewards.
 */
package galvitec;

class MonsterObj
{
  String name;
  int hp;
  int attack, defense;
  int fireRes, waterRes;
  int deadlyChance, exp, coins;
  
  public MonsterObj(String n, int h, int att, int def, int fr, int wr, int df, int exp, int coin)
  {
    name = n;
    hp = h;
    attack = att;
    defense = def;
    fireRes = fr;
    waterRes = wr;
    deadlyChance = df;
    this.exp = exp;
    coins = coin;
  }

}
