package pt.wm.timetoquiz;

/**
 * Holds the integer view IDs for this package, one per android:id used in the layouts, in
 * alphabetical order of name. Code passes them to findViewById and similar lookups. The values are
 * tied to the compiled resource table, so they must match the resources built with the same app.
 * Changing a value by hand makes lookups return null or the wrong view. A field name must match
 * its layout id exactly as spelled, so renaming a field here without renaming the id in the layout
 * breaks the match.
 */
public final class R$id {
    
    /**
     * Every constant here is public static final int, so Java inlines its value into any class
     * that reads it. A class compiled against an older copy keeps the old number until it is
     * rebuilt as well.
     */
    public static final int accessTextView = 2131361810;
    
    public static final int activeQuizValueTextView = 2131361866;
    
    public static final int adContainer = 2131361869;
    
    public static final int addImageButton = 2131361871;
    
    public static final int allTimeRankingButton = 2131361878;
    
    public static final int animatedPointsTextView = 2131361882;
    
    /**
     * The answer slots come in pairs: answerAContainer to answerDContainer, each with a matching
     * TextView. Code that treats the four slots as a set relies on all eight IDs existing. The
     * numbers need not be consecutive: B's pair is followed by a gap before C's.
     */
    public static final int answerAContainer = 2131361883;
    
    public static final int answerATextView = 2131361884;
    
    public static final int answerBContainer = 2131361885;
    
    public static final int answerBTextView = 2131361886;
    
    public static final int answerCContainer = 2131361893;
    
    public static final int answerCTextView = 2131361894;
    
    public static final int answerDContainer = 2131361895;
    
    public static final int answerDTextView = 2131361896;
    
    public static final int answersTextView = 2131361900;
    
    public static final int appVersionLabelTextView = 2131361903;
    
    public static final int artContainer = 2131361906;
    
    public static final int artTextView = 2131361909;
    
    public static final int authorTextView = 2131361912;
    
    public static final int averageRatingLabelTextView = 2131361918;
    
    public static final int backButton = 2131361919;
    
    public static final int beardColorGridView = 2131361926;
    
    public static final int beardStyleGridView = 2131361927;
    
    public static final int beardTitleContainer = 2131361929;
    
    /**
     * Several title IDs end in "TexView" rather than "TextView". They are kept as spelled because
     * the layout ids use the same spelling.
     */
    public static final int beardTitleTexView = 2131361930;
    
    public static final int becomePremiumContainer = 2131361931;
    
    public static final int bestQuestionLabelTextView = 2131361935;
    
    public static final int bestQuestionValueTextView = 2131361936;
    
    public static final int bonusRoundTextView = 2131361940;
    
    public static final int categoriesAndThemes = 2131361967;
    
    public static final int categoriesFilterButton = 2131361969;
    
    public static final int categoriesTitleTextView = 2131361978;
    
    public static final int categoryEditText = 2131361980;
    
    public static final int categoryIconImageView = 2131361981;
    
    public static final int categoryImageView = 2131361982;
    
    public static final int categoryTextView = 2131361984;
    
    public static final int categoryTitleContainer = 2131361985;
    
    public static final int categoryTitleTextView = 2131361986;
    
    public static final int changeCategoryButton = 2131361994;
    
    public static final int changeCountryButton = 2131361995;
    
    public static final int changeEndDateButton = 2131361996;
    
    public static final int changeLimitOfAnswersButton = 2131361997;
    
    public static final int changeNumberOfQuestionsButton = 2131361998;
    
    public static final int changeThemeButton = 2131361999;
    
    public static final int closeButton = 2131362014;
    
    public static final int clothingStyleGridView = 2131362017;
    
    public static final int clothingTitleTexView = 2131362020;
    
    public static final int coinsImageView = 2131362021;
    
    public static final int confirmPasswordEditText = 2131362035;
    
    public static final int correctAnswerCharLimitTextView = 2131362046;
    
    public static final int correctAnswerEditText = 2131362047;
    
    public static final int correctQuestionsImageView = 2131362048;
    
    public static final int correctQuestionsLabelTextView = 2131362049;
    
    public static final int correctQuestionsTitleTextView = 2131362051;
    
    public static final int correctQuestionsValueTextView = 2131362052;
    
    public static final int createAQuizButton = 2131362062;
    
    public static final int createAvatarTextView = 2131362063;
    
    public static final int createUserButton = 2131362064;
    
    public static final int currentCoinsImageView = 2131362065;
    
    public static final int currentGoldValueTextView = 2131362067;
    
    public static final int dataPreferencesButton = 2131362078;
    
    public static final int deactivateQuizButton = 2131362080;
    
    public static final int doublePointsTextView = 2131362102;
    
    public static final int editButton = 2131362118;
    
    public static final int editProfileButton = 2131362119;
    
    public static final int editProfileTitleTextView = 2131362120;
    
    public static final int emailEditText = 2131362123;
    
    public static final int emptyTermsAndConditionsTextView = 2131362124;
    
    public static final int endDateContainer = 2131362126;
    
    public static final int endDateEditText = 2131362127;
    
    public static final int endDateTitleTextView = 2131362128;
    
    public static final int entertainmentContainer = 2131362134;
    
    public static final int entertainmentTextView = 2131362137;
    
    public static final int errorMessageTextView = 2131362138;
    
    public static final int errorTitleTextView = 2131362139;
    
    public static final int explanationCharLimitTextView = 2131362143;
    
    public static final int explanationEditText = 2131362145;
    
    public static final int eyebrowsColorGridView = 2131362147;
    
    public static final int eyebrowsStyleGridView = 2131362148;
    
    public static final int eyebrowsTitleTexView = 2131362151;
    
    public static final int eyesColorGridView = 2131362152;
    
    public static final int eyesStyleGridView = 2131362153;
    
    public static final int eyesTitleTexView = 2131362156;
    
    public static final int facebookLoginButton = 2131362157;
    
    public static final int faqsButton = 2131362159;
    
    public static final int feedbackAdviceTextView = 2131362160;
    
    public static final int feedbackButton = 2131362161;
    
    public static final int feedbackTextView = 2131362162;
    
    public static final int firstPlaceGoldValueTextView = 2131362174;
    
    public static final int firstPlaceUserImageView = 2131362175;
    
    public static final int firstPlaceUserNameTextView = 2131362176;
    
    public static final int firstPlaceUserPointsTextView = 2131362178;
    
    public static final int fragmentContainer = 2131362192;
    
    public static final int freeGoldButtonContainer = 2131362195;
    
    public static final int freeGoldCoinsImageView = 2131362197;
    
    public static final int freeGoldValueTextView = 2131362199;
    
    public static final int gamesTitleTextView = 2131362201;
    
    public static final int generalKnowledgeContainer = 2131362202;
    
    public static final int generalKnowledgeTextView = 2131362205;
    
    public static final int geographyContainer = 2131362206;
    
    public static final int geographyTextView = 2131362210;
    
    public static final int goToSummaryButton = 2131362214;
    
    public static final int goldContainer = 2131362215;
    
    public static final int goldStoreSubtitleTextView = 2131362218;
    
    public static final int goldValueTextView = 2131362219;
    
    public static final int goldWonCoinsImageView = 2131362220;
    
    public static final int goldWonImageView = 2131362221;
    
    public static final int googleLoginButton = 2131362223;
    
    public static final int hairColorGridView = 2131362230;
    
    public static final int hairStyleGridView = 2131362231;
    
    public static final int hairTitleTexView = 2131362234;
    
    public static final int helloTextView = 2131362240;
    
    public static final int historyContainer = 2131362242;
    
    public static final int historyTextView = 2131362246;
    
    public static final int howToPlayTextView = 2131362251;
    
    public static final int inappGridView = 2131362261;
    
    public static final int infoButton = 2131362264;
    
    public static final int languagesContainer = 2131362278;
    
    public static final int languagesTextView = 2131362279;
    
    public static final int leaveGameButton = 2131362286;
    
    public static final int lifelineDoubleChanceButton = 2131362291;
    
    public static final int lifelineDoubleChanceGoldValueTextView = 2131362294;
    
    public static final int lifelinePollButton = 2131362295;
    
    public static final int lifelinePollGoldValueTextView = 2131362298;
    
    public static final int lifelineRemoveAnswersButton = 2131362299;
    
    public static final int lifelineRemoveAnswersGoldValueTextView = 2131362302;
    
    public static final int limitOfAnswersEditText = 2131362305;
    
    public static final int limitOfAnswersTitleTextView = 2131362306;
    
    public static final int limitedOfferCounterTextView = 2131362307;
    
    public static final int loadingView = 2131362316;
    
    public static final int loginButton = 2131362317;
    
    public static final int logoutButton = 2131362321;
    
    public static final int lookingForGoldTitleTextView = 2131362322;
    
    public static final int moreQuizListView = 2131362369;
    
    public static final int mouthColorGridView = 2131362371;
    
    public static final int mouthStyleGridView = 2131362372;
    
    public static final int mouthTitleTexView = 2131362375;
    
    public static final int musicButton = 2131362401;
    
    public static final int myQuizButton = 2131362403;
    
    public static final int myQuizTitleTextView = 2131362407;
    
    public static final int nameEditText = 2131362408;
    
    public static final int nextQuestionButton = 2131362422;
    
    public static final int noImageCheckbox = 2131362430;
    
    public static final int noImageTextView = 2131362431;
    
    public static final int noseStyleGridView = 2131362439;
    
    public static final int noseTitleTexView = 2131362442;
    
    public static final int notificationVideosAvailableTextView = 2131362443;
    
    public static final int numberOfQuestions = 2131362447;
    
    public static final int numberOfQuestionsEditText = 2131362448;
    
    public static final int numberOfQuestionsTextView = 2131362449;
    
    public static final int numberOfQuestionsTitleTextView = 2131362450;
    
    public static final int passwordEditText = 2131362469;
    
    public static final int playAgainButton = 2131362477;
    
    public static final int playButton = 2131362478;
    
    public static final int podiumFirstPlaceValueTextView = 2131362482;
    
    public static final int podiumPlaceImageView = 2131362485;
    
    public static final int podiumSecondPlaceValueTextView = 2131362488;
    
    public static final int podiumThirdPlaceValueTextView = 2131362491;
    
    public static final int podiumTitleTextView = 2131362493;
    
    public static final int pointsTextView = 2131362496;
    
    public static final int popularFilterButton = 2131362497;
    
    /**
     * popupButton1 and popupButton2 differ only by their suffix. A shared popup layout that is
     * looked up by these IDs needs both views to be present.
     */
    public static final int popupButton1 = 2131362499;
    
    public static final int popupButton2 = 2131362500;
    
    public static final int popupDescriptionTextView = 2131362507;
    
    public static final int popupImageView = 2131362509;
    
    public static final int popupMessageTextView = 2131362510;
    
    public static final int popupTitleTextView = 2131362511;
    
    public static final int premiumPackCoinsImageView = 2131362514;
    
    public static final int premiumPackGoldValueTextView = 2131362516;
    
    public static final int premiumPackPriceButton = 2131362517;
    
    public static final int premiumPackTextView = 2131362518;
    
    public static final int previousPriceTextView = 2131362522;
    
    public static final int previousQuestionButton = 2131362523;
    
    public static final int primaryButton = 2131362524;
    
    public static final int profileButton = 2131362525;
    
    public static final int profileScrollView = 2131362528;
    
    public static final int questionAnswerLimitContainer = 2131362533;
    
    public static final int questionCharLimitTextView = 2131362534;
    
    public static final int questionEditText = 2131362537;
    
    public static final int questionGameLimitContainer = 2131362538;
    
    public static final int questionImageView = 2131362539;
    
    public static final int questionProgressTextView = 2131362541;
    
    public static final int questionScoreBonusTextView = 2131362542;
    
    public static final int questionTextView = 2131362544;
    
    public static final int questionsTitleTextView = 2131362547;
    
    public static final int questionsViewPager = 2131362548;
    
    public static final int questionsWithReportListView = 2131362549;
    
    public static final int quizAccessTypeCheckBox = 2131362550;
    
    public static final int quizAccessTypePrivateCheckBox = 2131362551;
    
    public static final int quizAccessTypePrivateTextView = 2131362552;
    
    public static final int quizAccessTypePublicCheckBox = 2131362553;
    
    public static final int quizAccessTypePublicTextView = 2131362554;
    
    public static final int quizAccessTypeTextView = 2131362555;
    
    public static final int quizCreatedLabelTextView = 2131362556;
    
    public static final int quizCreatedValueTextView = 2131362557;
    
    public static final int quizDetailsBaseContainer = 2131362558;
    
    public static final int quizImageView = 2131362561;
    
    public static final int quizListView = 2131362562;
    
    public static final int quizRankingListView = 2131362563;
    
    public static final int quizRatingBar = 2131362564;
    
    public static final int quizStateActiveCheckBox = 2131362565;
    
    public static final int quizStateActiveTextView = 2131362566;
    
    public static final int quizTitleEdittext = 2131362568;
    
    public static final int quizTitleTextView = 2131362569;
    
    public static final int rankingButton = 2131362572;
    
    public static final int rankingListView = 2131362575;
    
    public static final int rankingPodiumButton = 2131362576;
    
    public static final int rankingSubTitleTextView = 2131362580;
    
    public static final int rankingTitleTextView = 2131362582;
    
    public static final int rankingTypeContainer = 2131362583;
    
    public static final int rateButton = 2131362584;
    
    public static final int rateQuizTitleTextView = 2131362585;
    
    public static final int ratingCountTextView = 2131362586;
    
    public static final int recentFilterButton = 2131362588;
    
    public static final int recoverPasswordButton = 2131362589;
    
    public static final int relatedQuizTitleTextView = 2131362593;
    
    public static final int removeAdsButton = 2131362594;
    
    public static final int removeAdsContainer = 2131362595;
    
    public static final int removeAdsDescription = 2131362596;
    
    public static final int removeAdsTitleTexView = 2131362597;
    
    public static final int removeFiltersButton = 2131362598;
    
    public static final int removeFiltersContainer = 2131362599;
    
    public static final int reportQuestionButton = 2131362601;
    
    public static final int reportsListView = 2131362604;
    
    /**
     * This name is kept as spelled so it matches its layout id, and it differs from the container
     * name that follows it.
     */
    public static final int reportsNotificatintextView = 2131362605;
    
    public static final int reportsNotificationContainer = 2131362606;
    
    public static final int reviewGameButton = 2131362611;
    
    public static final int rulesButton = 2131362622;
    
    public static final int rulesWebView = 2131362623;
    
    public static final int saveAndContinueButton = 2131362624;
    
    public static final int saveButton = 2131362625;
    
    public static final int saveChangesButton = 2131362628;
    
    public static final int scienceContainer = 2131362634;
    
    public static final int scienceTextView = 2131362637;
    
    public static final int scoreProgressBar = 2131362640;
    
    public static final int scoreTextView = 2131362641;
    
    public static final int screenTitle = 2131362643;
    
    public static final int screenTitleTextView = 2131362644;
    
    public static final int searchView = 2131362650;
    
    public static final int secondPlaceGoldValueTextView = 2131362662;
    
    public static final int secondPlaceUserImageView = 2131362663;
    
    public static final int secondPlaceUserNameTextView = 2131362664;
    
    public static final int secondPlaceUserPointsTextView = 2131362666;
    
    public static final int selectCategoryTitleTextView = 2131362670;
    
    public static final int selectThemeTitleTextView = 2131362671;
    
    public static final int settingsButton = 2131362676;
    
    public static final int shareButton = 2131362679;
    
    public static final int signUpButton = 2131362686;
    
    public static final int skinColorGridView = 2131362688;
    
    public static final int skinTitleTexView = 2131362691;
    
    /**
     * The numbered IDs here, and the step and wrong-answer IDs below, have numeric suffixes that
     * count from 1, not from 0.
     */
    public static final int skinType1ImageView = 2131362692;
    
    public static final int skinType2ImageView = 2131362693;
    
    public static final int socialLoginTextView = 2131362703;
    
    public static final int soundsButton = 2131362706;
    
    public static final int specialOfferDiscountValueContainer = 2131362709;
    
    public static final int specialOfferGoldContainer = 2131362710;
    
    public static final int specialOfferNoAdsContainer = 2131362712;
    
    public static final int specialOfferPremiumContainer = 2131362713;
    
    public static final int specialPromoTextView = 2131362714;
    
    public static final int sportContainer = 2131362719;
    
    public static final int sportTextView = 2131362722;
    
    public static final int startAnimationView = 2131362733;
    
    public static final int starterPackCoinsImageView = 2131362737;
    
    public static final int starterPackContainer = 2131362738;
    
    public static final int starterPackGoldValueTextView = 2131362739;
    
    public static final int starterPackPriceButton = 2131362740;
    
    public static final int starterPackTextView = 2131362741;
    
    public static final int statisticsTitleTextView = 2131362747;
    
    public static final int step1Container = 2131362750;
    
    public static final int step1ShortDescriptionTextView = 2131362751;
    
    public static final int step2Container = 2131362752;
    
    public static final int step2ShortDescriptionTextView = 2131362753;
    
    public static final int step3Container = 2131362754;
    
    public static final int step3ShortDescriptionTextView = 2131362755;
    
    public static final int storeButton = 2131362761;
    
    public static final int storeItemImageView = 2131362763;
    
    public static final int storeItemOldValueTextView = 2131362764;
    
    public static final int storeItemTextView = 2131362765;
    
    public static final int swipeRightTextView = 2131362771;
    
    public static final int termsAndConditionsCheckBox = 2131362787;
    
    public static final int termsAndConditionsTextView = 2131362788;
    
    public static final int themeEditText = 2131362810;
    
    public static final int themeIconImageView = 2131362811;
    
    public static final int themeTextView = 2131362813;
    
    public static final int themeTitleTextView = 2131362814;
    
    public static final int themesFilterButton = 2131362815;
    
    public static final int themesGridView = 2131362816;
    
    public static final int thirdPlaceGoldValueTextView = 2131362818;
    
    public static final int thirdPlaceUserImageView = 2131362819;
    
    public static final int thirdPlaceUserNameTextView = 2131362820;
    
    public static final int thirdPlaceUserPointsTextView = 2131362822;
    
    public static final int timerTextView = 2131362826;
    
    public static final int totalGamesLabelTextView = 2131362837;
    
    public static final int totalGamesValueTextView = 2131362838;
    
    public static final int totalGoldWonTitleTextView = 2131362839;
    
    public static final int totalPointsLabelTextView = 2131362840;
    
    public static final int totalPointsValueTextView = 2131362841;
    
    public static final int totalQuestionsImageView = 2131362843;
    
    public static final int totalQuestionsLabelTextView = 2131362844;
    
    /**
     * This field ends in ImageView but shares the totalQuestionsValue prefix with the TextView
     * after it. The two are separate IDs and cannot be swapped.
     */
    public static final int totalQuestionsValueImageView = 2131362845;
    
    public static final int totalQuestionsValueTextView = 2131362846;
    
    public static final int twitterLoginButton = 2131362892;
    
    public static final int updatedTextView = 2131362898;
    
    public static final int useGoldButtonContainer = 2131362899;
    
    public static final int useGoldTextView = 2131362900;
    
    public static final int userAvatarBeardImageView = 2131362902;
    
    public static final int userAvatarEyebrowsImageView = 2131362904;
    
    public static final int userAvatarEyesImageView = 2131362905;
    
    public static final int userAvatarHairImageView = 2131362906;
    
    public static final int userAvatarMouthImageView = 2131362908;
    
    public static final int userAvatarNoseImageView = 2131362909;
    
    public static final int userAvatarSkinImageView = 2131362910;
    
    public static final int userAvatarWearImageView = 2131362911;
    
    public static final int userContainer = 2131362912;
    
    public static final int userCountryFlagImageView = 2131362913;
    
    public static final int userCountryNameTextView = 2131362914;
    
    public static final int userFlagImageView = 2131362917;
    
    public static final int userImageView = 2131362918;
    
    public static final int userNameEditText = 2131362919;
    
    public static final int userNameTextView = 2131362920;
    
    public static final int userPointsTextView = 2131362921;
    
    public static final int userPositionTextView = 2131362922;
    
    public static final int userTotalGoldImageView = 2131362924;
    
    public static final int userTotalGoldTextView = 2131362925;
    
    public static final int userTotalGoldVideoContainer = 2131362926;
    
    public static final int userTotalGoldVideoImageView = 2131362927;
    
    public static final int userTotalGoldVideoTextView = 2131362928;
    
    public static final int userTotalGoldWonContainer = 2131362929;
    
    public static final int vibrationButton = 2131362931;
    
    public static final int videosAvalableLabelTextView = 2131362936;
    
    public static final int watchAVideoTextView = 2131362945;
    
    public static final int weekRankingButton = 2131362947;
    
    public static final int weekTextView = 2131362948;
    
    /**
     * Each wrong-answer field has its own character-limit counter ID. An editor that updates the
     * counters assumes IDs 1 to 3 exist for both the EditText and its limit TextView.
     */
    public static final int wrongAnswer1EditText = 2131362957;
    
    public static final int wrongAnswer1EditTextCharLimitTextView = 2131362958;
    
    public static final int wrongAnswer2EditText = 2131362959;
    
    public static final int wrongAnswer2EditTextCharLimitTextView = 2131362960;
    
    public static final int wrongAnswer3EditText = 2131362961;
    
    public static final int wrongAnswer3EditTextCharLimitTextView = 2131362962;
    
    public static final int wrongQuestionLabelTextView = 2131362963;
    
    public static final int wrongQuestionValueTextView = 2131362964;
    
    public static final int wrongQuestionsImageView = 2131362965;
    
    public static final int wrongQuestionsTitleTextView = 2131362966;
    
    public static final int wrongQuestionsValueTextView = 2131362967;
    
    /**
     * The last entry has the highest value. New IDs get their values from the resource build, not
     * from adding to this number.
     */
    public static final int yourCountryTextView = 2131362970;
}
