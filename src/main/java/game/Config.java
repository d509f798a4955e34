package game;

/**
 * Build constants and the static text tables of the game (help pages, about text, stage and boss
 * names). GameData keeps only its instance part.
 */
public class Config {

    // Drawing goes through an offscreen image; platform 31 forces it on at start.
    public static boolean useOffscreen = false;

    // This build has music: it gates the music players, the volume row and the full splash.
    public static boolean musicEnabled = true;

    // One String[] per help page; each page is joined line by line.
    public static String[][] helpPages = {
        {"\u65b9\u5411\u952e\uff1a\u79fb\u52a8\uff0c\u4e0a\u952e\u8df3\u8dc3", "\u4e24\u6b21\u4e0a\u952e\uff1a\u4e8c\u6bb5\u8df3", "\u786e\u8ba4\u952e\uff1a\u653b\u51fb", "\u8fde\u7eed\u6309\u786e\u8ba4\u952e\uff1a\u8fde\u62db"},
        {"\u5de6\u8f6f\u952e\uff1a\u6682\u505c\u83dc\u5355", "\u53f3\u8f6f\u952e\u6216*\u952e\uff1a\u80cc\u5305", "0\u952e\uff1a\u4efb\u52a1"},
        {"\u6253\u5f00\u5b9d\u7bb1\u548c\u6253\u8d25\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u91d1\u5e01\u548c\u9053\u5177", "\u5728\u5b58\u6863\u70b9\u4fdd\u5b58\u6e38\u620f\u8fdb\u5ea6"}
    };

    // Title of each help page in play (GameView state 21).
    public static String[] helpTitles = {"\u64cd\u4f5c\u8bf4\u660e", "\u6309\u952e\u8bf4\u660e", "\u6e38\u620f\u63d0\u793a"};

    // One page list per task, indexed by Tasks.current: ItemLoader reads them from /r15 TaskData.std
    // while the records load, before any task page can show.
    public static String[][] taskPages;

    // Stage names by [stage - 1][sub stage - 1]: 12 stages of up to 6 sub stages.
    public static String[][] stageNames = new String[12][6];

    /**
     * Five entries, one name per boss.
     */
    public static String[] bossNames = {"\u9996\u9886\u4e00", "\u9996\u9886\u4e8c", "\u9996\u9886\u4e09", "\u9996\u9886\u56db", "\u9996\u9886\u4e94"};

    // Longer than the About popup, so it scrolls up by itself (and with UP/DOWN held).
    public static String[] aboutText = {
        "\u52a8\u4f5c\u89d2\u8272\u626e\u6f14\u6e38\u620f",
        "\u7248\u672c 1.0",
        "\u5360\u4f4d\u7d20\u6750\u7248\u672c",
        "\u9ec4\u9642\u6751\u5916\u5996\u7269\u6a2a\u884c\uff0c",
        "\u5c11\u5e74\u79bb\u5f00\u6751\u5b50\uff0c",
        "\u8e0f\u4e0a\u9664\u5996\u4e4b\u8def\u3002",
        "\u65b9\u5411\u952e\uff1a\u79fb\u52a8\uff0c\u4e0a\u952e\u8df3\u8dc3",
        "\u786e\u8ba4\u952e\uff1a\u653b\u51fb",
        "\u5de6\u8f6f\u952e\uff1a\u6682\u505c\u83dc\u5355",
        "\u53f3\u8f6f\u952e\u6216*\u952e\uff1a\u80cc\u5305",
        "0\u952e\uff1a\u4efb\u52a1",
        "\u5728\u5b58\u6863\u70b9\u4fdd\u5b58\u6e38\u620f\u8fdb\u5ea6",
        "\u753b\u9762\u4e0e\u97f3\u6548\u5747\u4e3a\u5360\u4f4d\u7d20\u6750",
        "\u6309\u4e0a\u4e0b\u952e\u7ffb\u770b\u672c\u9875",
        "\u611f\u8c22\u60a8\u7684\u6e38\u73a9\uff01"
    };

    // Only the last line is shown by the credits scroller.
    public static String[] creditLines = {"\u5236\u4f5c\u4eba\u5458", "\u611f\u8c22\u60a8\u7684\u6e38\u73a9\uff01"};

    // {stage, sub stage} pairs of the level list (state 22).
    public static byte[][] levels = {{1, 3}, {2, 1}};

    static {
        // Filled when the class loads, so every stage name exists before any screen reads one.
        // Rows are stages and columns are sub stages, both counted from 1 in the text.
        for (int i = 0; i < stageNames.length; ++i) {
            for (int j = 0; j < stageNames[i].length; ++j) {
                // For example, stageNames[1][2] holds "2-3".
                stageNames[i][j] = "" + (i + 1) + "-" + (j + 1);
            }
        }
    }
}
