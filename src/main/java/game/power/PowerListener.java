/*
 * Callback that PowerTable.setValue invokes with each entry right after setting its value.
 */
package game.power;

public interface PowerListener
{

    public abstract void onPowerUpdate(PowerEntry entry);
}
