package i;

/**
 * Builds analytics event names such as "adReward_3".
 */
public final class EventNames {

    public static String join(String name, int count) {
        return name + "_" + count;
    }
}
