/*
 * Holds fixed tables of integer ids, one public static final array per name, with no methods and
 * no instance state. The abstract modifier means the class itself cannot be created with new, so
 * its members are reached through the class name. Every array lists its ids in strictly ascending
 * order, with no repeats. Where an array mixes ids near 16.8 million with ids near 2.13 billion,
 * the smaller ones always come first. Many ids recur across arrays, so the same id can sit at
 * different positions in different tables.
 */
package app.resources;

/**
 * Styleable attribute id arrays.
 */
public abstract class StyleableIds {

  /**
   * Eight ids: three small ones at indexes 0 to 2 and five large ones at 3 to 7. The id 2130903416
   * sits at index 3 here but at index 1 in AppBarLayout_Layout, so a position found in one table
   * does not carry over to another.
   */
  public static final int[] ActionBar =
    {
                    16842964, 16843919, 16844096, 2130903416,
                    2130903443, 2130903687, 2130903688, 2130903981
    };

  public static final int[] AppBarLayout =
    {
                    2130903683, 2130903684, 2130903685
    };

  /**
   * Nine entries. Only 16843065 at index 0 comes from the smaller group, so the last index, 8,
   * holds 2130904160.
   */
  public static final int[] AppBarLayoutStates =
    {
                    16843065, 2130903532, 2130903564, 2130903763,
                    2130903932, 2130903934, 2130904155, 2130904158,
                    2130904160
    };

  /**
   * Twelve entries, all from the larger group. Indexes 9 to 11 hold 2130903827, 2130903829 and
   * 2130903830, the first three ids of Layout, but not its fourth id, 2130903833.
   */
  public static final int[] AppBarLayout_Layout =
    {
                    2130903120, 2130903416, 2130903460, 2130903461,
                    2130903462, 2130903463, 2130903464, 2130903535,
                    2130903805, 2130903827, 2130903829, 2130903830
    };

  public static final int[] CollapsingToolbarLayout =
    {
                    16843072, 2130903580
    };

  /**
   * Nineteen entries, with three small ids at indexes 0 to 2. Unlike AppBarLayout_Layout, this
   * table holds all four ids of Layout, at indexes 13 to 16.
   */
  public static final int[] CollapsingToolbarLayout_Layout =
    {
                    16843039, 16843040, 16843840, 2130903120,
                    2130903134, 2130903135, 2130903136, 2130903137,
                    2130903138, 2130903140, 2130903141, 2130903142,
                    2130903521, 2130903827, 2130903829, 2130903830,
                    2130903833, 2130903925, 2130903928
    };

  /**
   * Thirteen entries. Ids 2130903320, 321, 323, 324 and 326 also appear in MotionLayout, but that
   * table adds 322 and 325 between them, so 2130903323 is at index 10 here and index 3 there.
   */
  public static final int[] ColorStateListItem =
    {
                    16843071, 16843072, 2130903178, 2130903179,
                    2130903180, 2130903182, 2130903183, 2130903184,
                    2130903320, 2130903321, 2130903323, 2130903324,
                    2130903326
    };

  /**
   * Forty-two entries, the second longest table after OnClick. Seven small ids fill indexes 0 to
   * 6, so the first large id, 2130903204, is at index 7 and the last, 2130904103, is at index 41.
   */
  public static final int[] CompoundButton =
    {
                    16842804, 16842901, 16842904, 16842923,
                    16843039, 16843087, 16843237, 2130903204,
                    2130903205, 2130903208, 2130903209, 2130903211,
                    2130903212, 2130903213, 2130903215, 2130903216,
                    2130903217, 2130903218, 2130903219, 2130903220,
                    2130903221, 2130903226, 2130903227, 2130903228,
                    2130903230, 2130903245, 2130903246, 2130903247,
                    2130903248, 2130903249, 2130903250, 2130903251,
                    2130903432, 2130903533, 2130903546, 2130903551,
                    2130903902, 2130903925, 2130903928, 2130903936,
                    2130904088, 2130904103
    };

  /**
   * Seven entries. The ids 2130903922 and 2130903945 are shared with LoadingImageView, where they
   * sit at indexes 1 and 2 rather than 4 and 6 as here.
   */
  public static final int[] CoordinatorLayout =
    {
                    2130903203, 2130903222, 2130903223, 2130903224,
                    2130903922, 2130903943, 2130903945
    };

  public static final int[] CoordinatorLayout_Layout =
    {
                    2130903565, 2130903567, 2130903568
    };

  public static final int[] DecorView =
    {
                    2130903241, 2130903244
    };

  public static final int[] DrawerArrowToggle =
    {
                    2130903242, 2130903739, 2130903923
    };

  /**
   * Twenty-three entries, all from the larger group. The consecutive run 2130903445 to 2130903452
   * fills indexes 4 to 11 without gaps.
   */
  public static final int[] ExtendedFloatingActionButton =
    {
                    2130903256, 2130903257, 2130903258, 2130903327,
                    2130903445, 2130903446, 2130903447, 2130903448,
                    2130903449, 2130903450, 2130903451, 2130903452,
                    2130903459, 2130903516, 2130903754, 2130903908,
                    2130903910, 2130903982, 2130904128, 2130904130,
                    2130904131, 2130904138, 2130904142
    };

  public static final int[] FloatingActionButton =
    {
                    2130903621, 2130903622
    };

  public static final int[] FlowLayout =
    {
                    2130903255, 2130903416, 2130903453, 2130903533,
                    2130903936, 2130903941
    };

  public static final int[] FontFamily =
    {
                    2130903132, 2130903133
    };

  /**
   * Seventeen entries. The only small id, 16842766, is at index 0 and also opens
   * MotionLayout_Constraint and OnClick.
   */
  public static final int[] FontFamilyFont =
    {
                    16842766, 2130903120, 2130903121, 2130903146,
                    2130903416, 2130903432, 2130903465, 2130903466,
                    2130903533, 2130903544, 2130903753, 2130903877,
                    2130903902, 2130903925, 2130903928, 2130903936,
                    2130904175
    };

  /**
   * A single entry, equal to index 0 of FontFamily, so 0 is the only valid index and any other
   * index throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] ForegroundLinearLayout =
    {
                    2130903132
    };

  public static final int[] Fragment =
    {
                    2130903597, 2130903691
    };

  public static final int[] FragmentContainerView =
    {
                    16843017, 16843264, 2130903517
    };

  public static final int[] Layout =
    {
                    2130903827, 2130903829, 2130903830, 2130903833
    };

  public static final int[] LinearLayoutCompat =
    {
                    2130903562, 2130903566
    };

  public static final int[] LinearLayoutCompat_Layout =
    {
                    16843296
    };

  /**
   * Twenty-one entries. Indexes 1 to 4 hold 16843191 to 16843194, which are indexes 0 to 3 of
   * MaterialAlertDialogTheme, shifted by one because 16842964 comes first here.
   */
  public static final int[] ListPopupWindow =
    {
                    16842964, 16843191, 16843192, 16843193,
                    16843194, 16843237, 2130903120, 2130903121,
                    2130903336, 2130903416, 2130903545, 2130903547,
                    2130903548, 2130903549, 2130903552, 2130903553,
                    2130903902, 2130903925, 2130903928, 2130903983,
                    2130903984
    };

  public static final int[] LoadingImageView =
    {
                    2130903202, 2130903922, 2130903945
    };

  public static final int[] MaterialAlertDialog =
    {
                    16843277, 2130903361, 2130903362, 2130903363,
                    2130903364, 2130903812, 2130903888, 2130904210,
                    2130904211, 2130904212
    };

  public static final int[] MaterialAlertDialogTheme =
    {
                    16843191, 16843192, 16843193, 16843194,
                    2130903578, 2130903590, 2130903591, 2130903598,
                    2130903599, 2130903603
    };

  public static final int[] MaterialAutoCompleteTextView =
    {
                    16843237, 2130903181, 2130903204, 2130903206,
                    2130903207, 2130903208, 2130903902, 2130903925,
                    2130903928, 2130903977, 2130903983, 2130903984
    };

  /**
   * Holds the same two ids in the same order as MaterialButtonToggleGroup, but the two
   * initializers create distinct array objects, so comparing them with == gives false while
   * Arrays.equals gives true.
   */
  public static final int[] MaterialButton =
    {
                    2130903176, 2130904176
    };

  public static final int[] MaterialButtonGroup =
    {
                    2130903384, 2130903386, 2130903387, 2130903389
    };

  public static final int[] MaterialButtonToggleGroup =
    {
                    2130903176, 2130904176
    };

  public static final int[] MaterialCalendar =
    {
                    2130903925, 2130903928
    };

  /**
   * Differs from MaterialCardView only at index 0, 16843958 against 16842804, and shares 16844159
   * and 2130903690 at indexes 1 and 2.
   */
  public static final int[] MaterialCalendarItem =
    {
                    16843958, 16844159, 2130903690
    };

  public static final int[] MaterialCardView =
    {
                    16842804, 16844159, 2130903690
    };

  public static final int[] MaterialCheckBox =
    {
                    2130903805, 2130903992, 2130904129
    };

  public static final int[] MaterialRadioButton =
    {
                    16843093, 16843097, 16843173, 2130903710,
                    2130903925
    };

  /**
   * Fourteen entries, all from the larger group. The last, 2130903758, at index 13, also ends the
   * large-id part of MaterialTextAppearance's list except for its final four.
   */
  public static final int[] MaterialShape =
    {
                    2130903120, 2130903416, 2130903576, 2130903577,
                    2130903582, 2130903583, 2130903587, 2130903588,
                    2130903589, 2130903601, 2130903602, 2130903603,
                    2130903612, 2130903758
    };

  public static final int[] MaterialSwitch =
    {
                    2130903526, 2130903585, 2130903759
    };

  /**
   * Thirty-four entries. Four small ids fill indexes 0 to 3, so 2130903149 at index 4 is the first
   * large one and 2130904150 at index 33 is the last.
   */
  public static final int[] MaterialTextAppearance =
    {
                    16842931, 16842964, 16842973, 16843039,
                    2130903149, 2130903386, 2130903387, 2130903405,
                    2130903416, 2130903526, 2130903577, 2130903579,
                    2130903581, 2130903582, 2130903583, 2130903584,
                    2130903590, 2130903591, 2130903592, 2130903593,
                    2130903594, 2130903595, 2130903596, 2130903600,
                    2130903603, 2130903604, 2130903758, 2130903925,
                    2130903928, 2130903986, 2130903987, 2130903988,
                    2130903989, 2130904150
    };

  public static final int[] MaterialTextView =
    {
                    2130903739
    };

  public static final int[] MenuGroup =
    {
                    2130903764, 2130904178
    };

  public static final int[] MenuItem =
    {
                    2130903571
    };

  public static final int[] MenuView =
    {
                    2130903139
    };

  public static final int[] MockView =
    {
                    2130903331, 2130903332, 2130903333, 2130903334,
                    2130903335, 2130903337, 2130903338, 2130903339,
                    2130903340, 2130903341
    };

  /**
   * Eleven entries. The run 2130903320 to 2130903326 is unbroken at indexes 0 to 6, and then
   * 2130903925 and 2130903928 follow at 7 and 8.
   */
  public static final int[] MotionLayout =
    {
                    2130903320, 2130903321, 2130903322, 2130903323,
                    2130903324, 2130903325, 2130903326, 2130903925,
                    2130903928, 2130903983, 2130903984
    };

  /**
   * Twenty-two entries, with five small ids at indexes 0 to 4. Of the large ids, 2130904111 to
   * 2130904115 sit together at indexes 9 to 13.
   */
  public static final int[] MotionLayout_Constraint =
    {
                    16842766, 16842788, 16843078, 16843486,
                    16843487, 2130903524, 2130903525, 2130903610,
                    2130903611, 2130904111, 2130904112, 2130904113,
                    2130904114, 2130904115, 2130904119, 2130904120,
                    2130904121, 2130904125, 2130904155, 2130904156,
                    2130904157, 2130904159
    };

  public static final int[] MotionTelltales =
    {
                    16843039, 2130903076, 2130903096, 2130903117,
                    2130903120, 2130903121, 2130903416, 2130903749
    };

  public static final int[] NavigationBarActiveIndicator =
    {
                    2130904176
    };

  public static final int[] NavigationBarView =
    {
                    16842754, 16842994, 16843087
    };

  /**
   * Twenty-six entries, all large. Ids 2130904011 to 2130904032 run unbroken at indexes 0 to 21.
   * Then 2130904033 and 2130904035 are skipped, so 2130904034 is at index 22 and 2130904036 to
   * 2130904038 are at 23 to 25.
   */
  public static final int[] NavigationRailActiveIndicator =
    {
                    2130904011, 2130904012, 2130904013, 2130904014,
                    2130904015, 2130904016, 2130904017, 2130904018,
                    2130904019, 2130904020, 2130904021, 2130904022,
                    2130904023, 2130904024, 2130904025, 2130904026,
                    2130904027, 2130904028, 2130904029, 2130904030,
                    2130904031, 2130904032, 2130904034, 2130904036,
                    2130904037, 2130904038
    };

  /**
   * Sixteen entries: twelve small ids at indexes 0 to 11, then four large ones, ending with
   * 2130904098 at index 15.
   */
  public static final int[] NavigationRailView =
    {
                    16842901, 16842902, 16842903, 16842904,
                    16842906, 16842907, 16843105, 16843106,
                    16843107, 16843108, 16843692, 16844165,
                    2130903505, 2130903514, 2130904043, 2130904098
    };

  public static final int[] NavigationView =
    {
                    2130904093
    };

  /**
   * Sixty-five entries, the longest table. Five small ids fill indexes 0 to 4, and the last index,
   * 64, holds 2130903998.
   */
  public static final int[] OnClick =
    {
                    16842766, 16842906, 16843039, 16843071,
                    16843088, 2130903153, 2130903154, 2130903155,
                    2130903156, 2130903157, 2130903158, 2130903159,
                    2130903160, 2130903161, 2130903162, 2130903163,
                    2130903342, 2130903343, 2130903344, 2130903345,
                    2130903346, 2130903347, 2130903424, 2130903425,
                    2130903426, 2130903427, 2130903428, 2130903429,
                    2130903435, 2130903436, 2130903437, 2130903438,
                    2130903439, 2130903440, 2130903441, 2130903444,
                    2130903528, 2130903529, 2130903530, 2130903531,
                    2130903536, 2130903537, 2130903538, 2130903539,
                    2130903837, 2130903838, 2130903839, 2130903840,
                    2130903841, 2130903852, 2130903853, 2130903854,
                    2130903873, 2130903874, 2130903875, 2130903925,
                    2130903928, 2130903969, 2130903970, 2130903971,
                    2130903972, 2130903973, 2130903996, 2130903997,
                    2130903998
    };

  public static final int[] PopupWindow =
    {
                    16842804, 2130903430, 2130903431
    };

  /**
   * Eight entries. Seven small ids at indexes 0 to 6 precede the single large id, 2130903120, at
   * index 7. Its first id, 16842804, also opens PopupWindow, CompoundButton and MaterialCardView.
   */
  public static final int[] PopupWindowBackgroundState =
    {
                    16842804, 16842904, 16842965, 16842998,
                    16843071, 16843072, 16843087, 2130903120
    };
}
