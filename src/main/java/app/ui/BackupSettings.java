/*
 * Mutable data holder made of public scalar fields and five final twenty-slot String arrays. It
 * has static accessor pairs that take the instance as a parameter, and ordinary instance accessors
 * for the last four fields. It holds no logic, so a new instance carries Java defaults (false, 0,
 * 0.0f, null) until a caller fills it. On the restore path of SettingsBackupCallback, one is
 * created, only applicationBuild is set, and it is handed together with the parsed JSON to
 * DialogClickHandler.
 */
package app.ui;

public final class BackupSettings {

    public boolean flipHorizontal;
    public boolean flipVertical;
    public String text;
    public int watermarkFont;
    public int watermarkColor;
    public boolean stroked;
    public float strokeWidth;
    public int strokeColor;
    public boolean shadowed;
    public float shadowRadius;
    public float shadowOffsetX;
    public float shadowOffsetY;
    public int shadowColor;
    public boolean backgroundEnabled;
    public int backgroundColor;
    public float backgroundMargin;
    public float cornerRadius;
    public int horizontalAlignment;
    public int verticalAlignment;
    /**
     * The restore path sets only this field, and it stays 0 when the JSON has no readable integer
     * under ApplicationBuild. SettingsBackupCallback accepts a backup only when this is 0 or more.
     * For example, an export made while no ApplicationBuild preference existed stores -1 and is
     * refused, while a file that lacks the key entirely keeps 0 and passes.
     */
    public int applicationBuild;
    public int fileFormat;
    public String targetNameAddition;
    public int jpegQuality;
    public int downsizeTo;
    public boolean resized;
    public int shareMenuOption;
    public boolean shareMenuConfirm;
    public int afterSaveOption;
    public boolean exifEnabled;
    public int watermarkTransparency;
    public String watermarkText;
    public boolean watermarkStroked;
    public boolean watermarkShadowed;
    public int transparency;
    public int watermarkRotation;
    public int watermarkRelativeSize;
    public int watermarkAlignment;
    public float watermarkMargin;
    public float watermarkXPos;
    public float watermarkYPos;
    public String watermarkFileUri;
    public String watermarkFileName;
    /**
     * The five recent arrays are final, so their length of twenty cannot change. The export in
     * SettingsBackupCallback also writes exactly twenty entries per list, and callers fill slots
     * in place through the arrays the getters return.
     */
    public final String[] imageFileNameRecents;
    public final String[] imageFileUriRecents;
    public final String[] imageSettingsRecents;
    public final String[] textRecents;
    public final String[] textSettingsRecents;

    /**
     * Allocates each recent list with twenty null slots, so a reader must allow for null in any
     * slot that was never assigned.
     */
    public BackupSettings() {
        this.imageFileNameRecents = new String[20];
        this.imageFileUriRecents = new String[20];
        this.imageSettingsRecents = new String[20];
        this.textRecents = new String[20];
        this.textSettingsRecents = new String[20];
    }

    /**
     * Returns the field itself, so writes through the result change this instance.
     */
    public static String[] getImageFileUriRecents(final BackupSettings backupSettings) {
        return backupSettings.imageFileUriRecents;
    }

    /**
     * Static accessors take the target instance as their first argument instead of using this, so
     * passing null throws NullPointerException. No setter checks a range; any value given is
     * stored as is.
     */
    public static boolean getFlipHorizontal(final BackupSettings backupSettings) {
        return backupSettings.flipHorizontal;
    }

    public static void setFlipHorizontal(final BackupSettings backupSettings, final boolean flipHorizontal) {
        backupSettings.flipHorizontal = flipHorizontal;
    }

    public static boolean getFlipVertical(final BackupSettings backupSettings) {
        return backupSettings.flipVertical;
    }

    public static void setFlipVertical(final BackupSettings backupSettings, final boolean flipVertical) {
        backupSettings.flipVertical = flipVertical;
    }

    /**
     * Returns the backing array, like the other recent getters. In the export both text lists are
     * filled at the same index, so slot i of one belongs with slot i of the other.
     */
    public static String[] getTextRecents(final BackupSettings backupSettings) {
        return backupSettings.textRecents;
    }

    public static String[] getTextSettingsRecents(final BackupSettings backupSettings) {
        return backupSettings.textSettingsRecents;
    }

    public static int getFileFormat(final BackupSettings backupSettings) {
        return backupSettings.fileFormat;
    }

    public static void setFileFormat(final BackupSettings backupSettings, final int fileFormat) {
        backupSettings.fileFormat = fileFormat;
    }

    public static String getTargetNameAddition(final BackupSettings backupSettings) {
        return backupSettings.targetNameAddition;
    }

    public static void setTargetNameAddition(final BackupSettings backupSettings, final String targetNameAddition) {
        backupSettings.targetNameAddition = targetNameAddition;
    }

    public static int getJpegQuality(final BackupSettings backupSettings) {
        return backupSettings.jpegQuality;
    }

    public static void setJpegQuality(final BackupSettings backupSettings, final int jpegQuality) {
        backupSettings.jpegQuality = jpegQuality;
    }

    public static int getDownsizeTo(final BackupSettings backupSettings) {
        return backupSettings.downsizeTo;
    }

    public static void setDownsizeTo(final BackupSettings backupSettings, final int downsizeTo) {
        backupSettings.downsizeTo = downsizeTo;
    }

    public static boolean getResized(final BackupSettings backupSettings) {
        return backupSettings.resized;
    }

    public static void setResized(final BackupSettings backupSettings, final boolean resized) {
        backupSettings.resized = resized;
    }

    public static int getShareMenuOption(final BackupSettings backupSettings) {
        return backupSettings.shareMenuOption;
    }

    public static void setShareMenuOption(final BackupSettings backupSettings, final int shareMenuOption) {
        backupSettings.shareMenuOption = shareMenuOption;
    }

    public static boolean getShareMenuConfirm(final BackupSettings backupSettings) {
        return backupSettings.shareMenuConfirm;
    }

    public static void setShareMenuConfirm(final BackupSettings backupSettings, final boolean shareMenuConfirm) {
        backupSettings.shareMenuConfirm = shareMenuConfirm;
    }

    public static int getAfterSaveOption(final BackupSettings backupSettings) {
        return backupSettings.afterSaveOption;
    }

    public static void setAfterSaveOption(final BackupSettings backupSettings, final int afterSaveOption) {
        backupSettings.afterSaveOption = afterSaveOption;
    }

    public static boolean getExifEnabled(final BackupSettings backupSettings) {
        return backupSettings.exifEnabled;
    }

    public static void setExifEnabled(final BackupSettings backupSettings, final boolean exifEnabled) {
        backupSettings.exifEnabled = exifEnabled;
    }

    public static int getWatermarkTransparency(final BackupSettings backupSettings) {
        return backupSettings.watermarkTransparency;
    }

    public static void setWatermarkTransparency(final BackupSettings backupSettings, final int watermarkTransparency) {
        backupSettings.watermarkTransparency = watermarkTransparency;
    }

    public static String getWatermarkText(final BackupSettings backupSettings) {
        return backupSettings.watermarkText;
    }

    public static void setWatermarkText(final BackupSettings backupSettings, final String watermarkText) {
        backupSettings.watermarkText = watermarkText;
    }

    public static boolean getWatermarkStroked(final BackupSettings backupSettings) {
        return backupSettings.watermarkStroked;
    }

    public static void setWatermarkStroked(final BackupSettings backupSettings, final boolean watermarkStroked) {
        backupSettings.watermarkStroked = watermarkStroked;
    }

    public static boolean getWatermarkShadowed(final BackupSettings backupSettings) {
        return backupSettings.watermarkShadowed;
    }

    public static void setWatermarkShadowed(final BackupSettings backupSettings, final boolean watermarkShadowed) {
        backupSettings.watermarkShadowed = watermarkShadowed;
    }

    /**
     * These four fields are declared after the static accessors and, unlike them, use instance
     * getters and setters. They start as 0, false, null and false.
     */
    public int watermarkType;
    public boolean use32BitsForBitmaps;
    public String shareIntentSubject;
    public boolean useExifRotation;

    public int getWatermarkType() {
        return watermarkType;
    }

    public void setWatermarkType(final int watermarkType) {
        this.watermarkType = watermarkType;
    }

    public boolean getUse32BitsForBitmaps() {
        return use32BitsForBitmaps;
    }

    public void setUse32BitsForBitmaps(final boolean use32BitsForBitmaps) {
        this.use32BitsForBitmaps = use32BitsForBitmaps;
    }

    public String getShareIntentSubject() {
        return shareIntentSubject;
    }

    public void setShareIntentSubject(final String shareIntentSubject) {
        this.shareIntentSubject = shareIntentSubject;
    }

    public boolean getUseExifRotation() {
        return useExifRotation;
    }

    public void setUseExifRotation(final boolean useExifRotation) {
        this.useExifRotation = useExifRotation;
    }
}
