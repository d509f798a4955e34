package game.scene;

/**
 * One hit handed to Entity.strike. Type 0 can be deflected; source 2 is a source that an idle
 * deflect accepts.
 */
public class Attack
{

    public int strength;
    public int damage;
    public int stun;
    public int type;
    public int source;

    public Attack(int strength)
    {
        this.strength = strength;
        // Damage starts equal to strength, but strike pushes targets back by strength, so changing
        // damage alone leaves the knock-back as it was.
        damage = strength;
    }
}
