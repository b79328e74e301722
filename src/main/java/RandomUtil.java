import java.util.Random;

public final class RandomUtil {

    private static Random random = new Random();

    /**
     * Both ends are included: randomInRange(0, 1) gives 0 or 1.
     */
    public static int randomInRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
