package lib.game.base.support.fix;

/**
 * Stand-in for the game library's fixes of faults in old Android releases' runtime. This host
 * has none of those faults, so there is nothing to patch.
 */
public class RuntimeFix {
    public static void apply() {
    }
}
