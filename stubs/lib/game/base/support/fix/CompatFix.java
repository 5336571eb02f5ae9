package lib.game.base.support.fix;

/**
 * Stand-in for the game library's fixes of faults in old Android releases' compatibility code.
 * This host has none of those faults, so there is nothing to patch.
 */
public class CompatFix {
    public static void apply() {
    }
}
