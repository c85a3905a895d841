/*
 * Central constants for the app: relative server paths and full URLs, Android request codes, plain
 * int and String codes, and small int-backed enums. Most URL strings are templates whose %d and %s
 * placeholders are filled with String.format, so the arguments must match each template's
 * placeholders in count, order and type. A %d given a String throws
 * IllegalFormatConversionException, and too few arguments throw MissingFormatArgumentException.
 * Several paths end in an empty "data=" value and pair with a JSON template that supplies the
 * payload to append. EnumModuleID is the only enum here with an int-to-constant lookup, done by a
 * linear scan.
 */
package com.selrefen.baw.common;

/**
 * Holds only static fields and nested enums; every value is read straight off the class.
 */
public class ConstValue {
    /**
     * A plain int shared by name with the LoginSvcID=%d query parameter in several templates
     * below, such as Url_Help, Url_MActivation and URL_SNS.
     */
    public static final int LoginSvcID = 4;

    /**
     * Computed as int arithmetic and then widened to long: 1000 * 60 * 20 = 1,200,000 ms, which is
     * 20 minutes. The product is formed as an int first, so a minute count above about 35,791
     * would overflow before the widening.
     */
    public static final long long_PageLeaveTime = 1000 * 60 * 20;   //app 20分钟
    /**
     * 1000 * 60 * 10 = 600,000 ms, which is 10 minutes, again evaluated in int before widening.
     */
    public static final long long_Gesture_LeaveTime = 1000 * 60 * 10;//手势密码失效时间 10分钟
    /**
     * Takes two %d arguments in this order: InternalUserID, then LoginSvcID.
     */
    public static final String Url_Help = "/Beta.HomeWeb/PhoneHelp.aspx?InternalUserID=%d&LoginSvcID=%d&apptype=1";

    /**
     * Takes three arguments in order: modelID and cid as integral values for %d, then ext as a
     * String for %s.
     */
    public static final String Url_UploadFile = "/Beta.FileService/ResUpload.aspx?modelID=%d&cid=%d&ext=%s";
    public static final String URL_User_InfoCheck = "/Beta.AuthMWeb/Auth/AuthChoose.aspx?appType=1&CId=%d";
    public static final String URL_BANKCARDLIST = "/Beta.AuthMWeb/BankCard/BankCardList.aspx?cid=%d&apptype=1";
    /**
     * Ends in an empty data= value, so the request payload is concatenated after it. The JSON from
     * URL_TRADEUSERACCOUNT_PARAM is not escaped or encoded by this constant.
     */
    public static final String URL_TRADEUSERACCOUNT = "/ajaxHandler.aspx?data=";
    /**
     * The first %s is the method alias and the %d sits inside quotes. For example,
     * String.format(this, "Foo", 12) gives {"MethodAlias":"Foo","Parameter":["12"]}, so the number
     * travels as a JSON string.
     */
    public static final String URL_TRADEUSERACCOUNT_PARAM = "{\"MethodAlias\":\"%s\",\"Parameter\":[\"%d\"]}";
    public static final String URL_COMMISIONCENTER = "/Commission/Commindex.aspx?appType=1&cid=%d";
    public static final String URL_ModifyPhone = "/Beta.AuthMWeb/ModifyPhone.aspx?appType=1&CId=%d";
    /**
     * Three %d values in order: cid, loginSvcId and logLevel, all integral.
     */
    public static final String URL_Expetion_Log_Message = "/Beta.HomeWeb/LogMessageHandler.aspx?appType=1&cid=%d&loginSvcId=%d&logLevel=%d";
    public static final String Url_AutoComplete = "/Beta.AutoComplete/AutoComplete.aspx";
    public static final String Url_HQHistoryHandler = "/Beta.DataServiceWeb/HQInfoHandler.ashx";
    public static final String Url_Login = "/AuthServer/IPadLogin.aspx";
    public static final int SpeedTextLength = 40;
    public static final int URL_TRADERANK_SOURCE_ID = 282468;
    public static final String URL_TRADERANK_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The single %s takes wxInfo as text. It is substituted raw, so any characters needing URL
     * encoding must be encoded before formatting.
     */
    public static final String URL_TRADERANK = "/Trade/Rank.aspx?appType=1&wxInfo=%s";
    public static final String URL_TradeCalender = "/Beta.Overview/Deal/Calendar.aspx?appType=1&CId=%d";
    public static final String URL_TradeMyAsset = "/Asset/MyAsset.aspx?appType=1&wxInfo=%s";
    /**
     * Argument order is TradeFlag (%d), FundTradeFlag (%d), then wxInfo (%s). Swapping the String
     * into either %d slot throws.
     */
    public static final String URL_TradeOrderList = "/Trade/TradeOrderList.aspx?appType=1&TradeFlag=%d&FundTradeFlag=%d&wxInfo=%s";
    public static final String URL_FPCustList = "/Beta.Weixin/Assets/CustList.aspx?appType=1&CId=%d";
    /**
     * Takes CId as %d and then the g parameter as %s.
     */
    public static final String URL_FPCustListEdit = "/Beta.Weixin/Assets/CustListEdit.aspx?appType=1&CId=%d&g=%s";
    public static final String URL_FPCustQuery = "/Beta.Weixin/Assets/CustQuery.aspx?appType=1&CId=%d";
    public static final String URL_FPCustGroupEdit = "/Beta.Weixin/Assets/CustGroupEdit.aspx?appType=1&CId=%d";
    public static final String URL_FPAlert = "/Beta.Weixin/Alert/Main.aspx?appType=1&CId=%d";
    /**
     * Same empty data= pattern as URL_TRADEUSERACCOUNT. It is meant to be followed by one of the
     * two JSON templates below.
     */
    public static final String URL_FOCUSFUNDBASE = "/Beta.IPadWeb/ajaxHandler.aspx?data=";
    /**
     * Both parameters are %s inside quotes. For example, ("a", "b") gives
     * {"MethodAlias":"AllThemes","Parameter":["a","b"]}.
     */
    public static final String URL_FOCUSFUNDSECTORHANDER = "{\"MethodAlias\":\"AllThemes\",\"Parameter\":[\"%s\",\"%s\"]}";
    /**
     * One quoted %s. A null argument formats as the text null, giving ["null"].
     */
    public static final String URL_FOCUSFUNDELEMENTHANDER = "{\"MethodAlias\":\"ThemeFundsRank\",\"Parameter\":[\"%s\"]}";
    public static final String URL_MESSAGECENTER_BASE = "/Beta.MessageWeb/ajaxHandler.aspx?data=";
    /**
     * Unlike the other JSON templates, the Parameter array body is not quoted here, so the caller
     * supplies the whole list. Passing "\"1\",\"2\"" gives [ "1","2" ] without spaces. Passing an
     * empty string gives [], and an unquoted non-numeric word yields invalid JSON.
     */
    public static final String URL_MESSAGECENTER_CONTENT = "{\"MethodAlias\":\"%s\",\"Parameter\":[%s]}";
    /**
     * This and the following diagnose and info templates through URL_ManagerDiagnose all take
     * BetaCode (or betacode) as %s first, then cid as %d.
     */
    public static final String URL_FundDiagnose = "/beta.weixin/Fund/FundGrade.aspx?BetaCode=%s&cid=%d&apptype=1";//构建产品详细诊断页url
    public static final String URL_Insurance = "/Beta.InsuranceMWeb/F9/InsuranceDeepInfo.aspx?betacode=%s&cid=%d&apptype=1";//保障险详细诊断页url
    public static final String URL_BankFinancing = "/Beta.InsuranceMWeb/F9/BankFinancingDeepInfo.aspx?betacode=%s&cid=%d&apptype=1";//银行理财详细诊断页url
    public static final String URL_FundInfo = "/beta.weixin/Fund/FundInfo.aspx?BetaCode=%s&cid=%d&apptype=1";//基金产品信息url
    public static final String URL_FundVentureDiagnose = "/beta.weixin/Fund/FundVenture.aspx?BetaCode=%s&cid=%d&apptype=1";//冒险者基金详细诊断页url
    public static final String URL_FundTrustDiagnose = "/beta.weixin/Fund/FundTrust.aspx?BetaCode=%s&cid=%d&apptype=1";
    public static final String URL_FundConstantGrowthDiagnose = "/beta.weixin/Fund/FundConstantGrowth.aspx?BetaCode=%s&cid=%d&apptype=1";
    public static final String URL_FundOverseasInsuranceDiagnose = "/beta.weixin/Fund/FundOverseasInsurance.aspx?BetaCode=%s&cid=%d&apptype=1";
    public static final String URL_ManagerDiagnose = "/beta.weixin/Fund/FundManager.aspx?BetaCode=%s&cid=%d&apptype=1";
    public static final String Url_CheckVersion = "/AuthServer/CheckVersion.aspx";
    public static final String Url_UserToken = "/AuthServer/UserToken.aspx";
    public static final String Url_HQInfoHandler = "/Beta.DataServiceIpadWeb/HQInfoHandler.ashx";
    public static final String Url_HQDataHandler = "/Beta.DataServiceIpadWeb/HQDataHandler.ashx";
    public static final String Url_GetUserInfo = "/AuthServer/GetUserInfo.aspx";
    public static final String Url_MRegister = "/AuthServer/MReg.aspx";
    /**
     * The user is passed as a String UserID (%s), then LoginSvcID as %d. Contrast Url_UserEdit,
     * which takes a numeric InternalUserID.
     */
    public static final String Url_MActivation = "/AuthServer/MActivation.aspx?DevType=PHONEANDROID&UserID=%s&LoginSvcID=%d&IsRedirect=0";
    public static final String Url_UpdateSession = "/AuthServer/IPadUpdateSession.aspx";
    public static final String Url_Logout = "/AuthServer/IPadLogout.aspx";
    public static final String Url_FeedBack = "/AuthServer/FeedBack.aspx";
    public static final String Url_MSendSMS = "/AuthServer/MSms.aspx";
    /**
     * 图片获取-从相册
     * <p/>
     * 默认值：0
     */
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
    public static final String Url_FindPwd = "/AuthServer/ResetPwd.aspx?IsFrom=Phone";//密码找回
    /**
     * A complete http URL rather than a relative path: the leading %s is the host, followed by a
     * %d and a trailing %s. Three arguments are needed, and prefixing another base would produce a
     * malformed address.
     */
    public static final String Url_NextOneMsg = "http://%s/Beta.NotificationsServer/message/nextonemsg/%d/%s";
    public static final String Url_MyPerformance = "/Beta.Weixin/UC/Performance.aspx?appType=1&CId=%d";
    /**
     * This and the URL_Tools_ templates below each take a single %d for CId.
     */
    public static final String URL_Tools_Calc = "/Beta.CalculatorMWeb/PhoneFundInvestCalc.aspx?appType=1&CId=%d";
    public static final String URL_Tools_FundInvest = "/Beta.CalculatorMWeb/PhoneExtFundInvestCalc.aspx?appType=1&CId=%d";        //定时定额投资计算
    public static final String URL_Tools_FundCompare = "/Beta.CompareMWeb/PhoneFundCompare.aspx?appType=1&CId=%d";
    public static final String URL_Tools_IdInvest = "/Beta.CalculatorMWeb/PhoneCapacityFundInvestCalc.aspx?appType=1&CId=%d";      //定投能力自评
    public static final String URL_Tools_CycleFundInvest = "/Beta.CalculatorMWeb/PhoneCycleFundInvestCalc.aspx?appType=1&CId=%d";   //周期定投计算
    public static final String URL_Tools_ComFundInvest = "/Beta.CalculatorMWeb/PhoneComFundInvestCalc.aspx?appType=1&CId=%d";       //组合定投计算
    public static final String URL_Tools_MultiFundCompare = "/Beta.CalculatorMWeb/PhoneMultiFundInvestCalc.aspx?appType=1&CId=%d";  //多产品比较
    public static final String URL_Tools_FundRankList = "/Beta.CalculatorMWeb/PhoneFundInvestRankList.aspx?appType=1&CId=%d";      //周期定期产品排行
    public static final String URL_Tools_MarketNews = "/Beta.NewsMWeb/Default.aspx?appType=1&CId=%d";                             //最新行情
    public static final String URL_Tools_FundExam = "/Beta.HomeMWeb/OnlineLearning/OnlineIndex.aspx?AppType=1&CId=%d";            //基金测
    public static final String URL_Tools_WeiMarket = "/beta.weixin/MicroShop/Shop.aspx?appType=1&CId=%d";
    public static final String URL_Tools_MarketUnscramble = "/Beta.Overview/Mobile/Home.aspx?AppType=1&CId=%d";                   //市场解惑
    public static final String Url_AddCredit = "/AuthServer/UserCredit.aspx";                                                      //用户积分

    /**
     * Two %d values: cid, then adtype.
     */
    public static final String Url_HomeAd = "/Beta.HomeWeb/GetAdList.aspx?cid=%d&adtype=%d&apptype=1";                        //首页广告
    /**
     * Unlike the other paths, this one ends in a single cid query value and carries no appType
     * parameter.
     */
    public static final String URL_GET_Thirdparty =  "/Beta.ThirdPartyWeb/AjaxHandler.aspx?cid=%d";

    public static final String URL_GET_Token= "/AuthServer/Token.aspx";


    public static final String URL_APP_AdvanceURL = "/Beta.HomeWeb/GetPopupAd.aspx?cid=%d";

    public static final String URL_Friend_Share = "/Beta.Market/SharePage.aspx?InternalUserID=%d";

    /**
     * Takes id and then LoginSvcID, both %d.
     */
    public static final String URL_SNS =  "/sns/wsq.php?id=%d&LoginSvcID=%d";

    /**
     * Same handler path as URL_FOCUSFUNDBASE, but with no query string and no placeholders, so it
     * is used without formatting.
     */
    public static final String URL_RANK = "/Beta.IPadWeb/ajaxHandler.aspx";
    public static final String URL_BetaPortfolio = "/Beta.Weixin/Recommend/Portfolio.aspx?appType=1&CId=%d";   //精选理财
    public static final String URL_Subscribe = "/Beta.Weixin/Rank/Rank.aspx?zx=1&appType=1&CId=%d";        //精选理财  - 资讯
    public static final String URL_ServeRecordList = "/Beta.Weixin/Assets/ServeRecordLists.aspx?appType=1&CId=%d";        //精选理财  - 客户服务记录List
    /**
     * Plain int codes 0 through 4 rather than an enum. Each must stay distinct for comparisons by
     * value, so a new action would take 5.
     */
    public static final int enumGesture_Action_None = 0;
    public static final int enumGesture_Action_CommisionCenter = 1;
    public static final int enumGesture_Action_BankCards = 2;
    public static final int enumGesture_Action_FundCenter = 3;
    public static final int enumGesture_Action_ResetGesturePwd = 4;
    //精选理财  - 基金净值历史
    public static final String URL_SecHistoryList ="/Beta.Weixin/fund/FundNetValueList.aspx?betacode=%s&CId=%d";
    /**
     * These sector codes are Strings, so comparisons with them must use equals(); == only matches
     * the same instance.
     */
    public static final String enumSector_NewFund = "9901";
    public static final String enumSector_NewSPP = "9902";
    public static final String enumSector_NewCF = "9903";

    public static final String enumSector_MoneyFund = "20107";
    public static final String enumSector_MoneySPP = "40105";
    public static final String enumSector_MoneyCF = "50105";
    /**
     * Another complete URL: host %s, then a %d and a %s, with a fixed trailing /0 that is not a
     * placeholder.
     */
    public static final String Url_ReceiveMsg = "http://%s/Beta.NotificationsServer/message/receivedmsg/%d/%s/0";
    public static final String Url_Register = "/AuthServer/Reg.aspx?IsFrom=Phone";
    /**
     * Takes parms as a String (%s), then LoginSvcID as %d.
     */
    public static final String Url_ChangePwd = "/Beta.AuthMWeb/ModifyPwd.aspx?parms=%s&LoginSvcID=%d";
    public static final String Url_UpdatePortrait = "/AuthServer/UpdatePortrait.aspx";
    public static final String Url_UserImage = "/AuthServer/UserImage.aspx";
    /**
     * Takes InternalUserID and LoginSvcID, both as %d. DevType and the IsRedirect and IsEdit flags
     * are fixed in the string.
     */
    public static final String Url_UserEdit = "/AuthServer/MActivation.aspx?DevType=PHONEANDROID&InternalUserID=%d&IsRedirect=0&IsEdit=1&LoginSvcID=%d";

    /**
     * Together with REQUEST_CODE_GETIMAGE_ values 0 through 6, these 7, 8 and 9 keep every
     * REQUEST_CODE_ value distinct. The REQUEST_PERMISSIONS_ constants reuse 0 through 8 as a
     * separate numbering.
     */
    public final static int REQUEST_CODE_GET_LIVENESS = 7;//活体是否
    public final static int REQUEST_CODE_GET_IDSCANNER= 8;//身份证扫描
    public final static int REQUEST_CODE_GET_BANKCARDSCANNER= 9;//银行卡扫描

    /**
     * Each constant carries its own int, from 90001 to 90081, rising by one in declaration order.
     * No two constants share a value, so the int maps back to exactly one constant.
     */
    public enum EnumModuleID {
        enumModuleID_Home(90001),
        enumModuleID_FundHQ(90002),
        enumModuleID_FundRank(90003),
        enumModuleID_FP(90004),
        enumModuleID_Calc(90005),
        enumModuleID_Alert(90006),
        enumModuleID_Compare(90007),
        enumModuleID_UserCenter(90008),
        enumModuleID_FundDiagnose(90009),          //精选理财 - 产品诊断
        enumModuleID_UserFeedback(90010),
        enumModuleID_HelpPage(90011),
        enumModuleID_AboutMe(90012),
        enumModuleID_UserCenterLeftMenu(90013),     //用户左侧菜单
        enumModuleID_InsuranceDiagnose(90014),      //保险产品详细诊断
        enumModuleID_BankFinancingDiagnose(90015),  //银行理财产品诊断
        enumModuleID_FinancingBaoDiagnose(90016),   //理财宝详细诊断
        enumModuleID_F9PageController(90017),       //F9页面跳转
        enumModuleID_BetaPortfolio(90018),          //精选理财
        enumModuleID_ManagerDiagnose(90019),        //基金经理
        enumModuleID_BetaPortfolio_Iphone(90020),   //精选理财
        enumModuleID_FundDiagnose_Iphone(90021),    //精选理财
        enumModuleID_Open_Popup_Web(90022),         //首页会弹出一个页面
        enumModuleID_UserEdit(90023),
        enumModuleID_FeedBack(90024),
        enumModuleID_RefreshFP(90025),
        enumModuleID_Setting(90026),
        enumModuleID_Recommend(90027),          //推荐
        enumModuleID_Search(90028),             //搜索
        enumModuleID_ServiceRecord(90029),
        enumModuleID_Tools_Ranking(90030),
        enumModuleID_Tools_Invest(90031),
        enumModuleID_Tools_Compare(90032),
        enumModuleID_Tools_IdInvest(90033),
        enumModuleID_Tools_MarketUnscramble(90034),
        enumModuleID_Tools_WeiMarket(90035),
        enumModuleID_MyPerformance(90036),
        enumModuleID_ChangePwd(90037),
        enumModuleID_PhoneCall(90038),
        enumModuleID_Trade_OrderList(90039),//交易订单列表
        enumModuleID_User_InfoCheck(90040),//认证
        enumModuleID_Tools_CycleFundInvest(90041),//周期定投
        enumModuleID_Tools_ComFundInvest(90042),//组合定投
        enumModuleID_Tools_MultiFundCompare(90043),//多产品定投
        enumModuleID_Tools_MarketNews(90044),//最新行情
        enumModuleID_Tools_Online(90045),//在线测评
        enumModuleID_Upload_Photo(90046),//上传图片
        enumModuleID_MessageCenter(90047),//消息中心
        enumModuleID_Upload_Media(90048),//上传音频
        enumModuleID_OpenFund(90049),//精选理财 - 已开放投资基金单独统计
        enumModuleID_NewFund(90050),//精选理财 - 新基金单独统计
        enumModuleID_PrivateFinance(90051),//精选理财 - 私募尝鲜单独统计
        enumModuleID_SecurityTrader(90052),//精选理财 - 券商精选单独统计
        enumModuleID_BankFinancial(90053),//精选理财 - 银行理财单独统计
        enumModuleID_Insurance(90054),//精选理财 - 保险单独统计
        enumModuleID_FundManager(90055),//精选理财 - 基金经理单独统计
        enumModuleID_FinancialBao(90056),//精选理财 - 理财宝单独统计
        enumModuleID_SpecialFund(90057),//精选理财 - 特色基金单独统计
        enumModuleID_CloseFund(90058),//精选理财 - 询价认购单独统计
        enumModuleID_MyOptions(90059),//精选理财 - 我的自选单独统计
        enumModuleID_TopicFunds(90060),//精选理财 - 我的题材基金单独统计
        enumModuleID_Menu_Commision(90061),//特起菜单 - 佣金中心
        enumModuleID_Menu_BankCards(90062),//特起菜单 - 银行卡列表
        enumModuleID_Main_TabPage1(90063),//主页 - 首页
        enumModuleID_Main_TabPage2(90064),//主页 - 精选理财
        enumModuleID_Main_TabPage3(90065),//主页 - 工具
        enumModuleID_Main_TabPage4(90066),//主页 - 交易
        enumModuleID_Main_TabPage5(90067),//主页 - 消息中心
        enumModuleID_Main_TabPage6(90068),//主页 - 我的贝塔
        enumModuleID_Tools_STLiveness(90069),//工具 -- 活体算法
        enumModuleID_Tools_IDScanner(90070),//工具 -- 身份证扫描
        enumModuleID_Tools_BankCardScanner(90071),//工具 -- 银行卡扫描
        enumModuleID_Tools_Elec_sgin(90072),//工具 -- 电子签名
        enumModuleID_Logout(90073),//登出
        enumModuleID_ModifyPhone(90074),//绑定手机
        enumModuleID_GotoFundRank(90075),
        enumModuleID_CheckAPPUpdate(90076),
        enumModuleID_UploadLog(90077),
        enumModuleID_Tools_Main(90078),//工具 -- Main
        enumModuleID_Menu_FundCenter(90079),//特起菜单 - 基金宝中心
        enumModuleID_AskProduct(90080),            //精选理财 - 智能诊断
        enumModuleID_Trade_Calender(90081);            //交易页面 - 交易日历

        /**
         * Set once in the constructor and never changed; value() and isEqualsInt expose it.
         */
        private final int mValue;

        EnumModuleID(int value) {
            mValue = value;
        }

        /**
         * Overloads the compiler-generated valueOf(String) with an int lookup. It scans values()
         * from the last constant backwards and returns the first match. Because values are unique,
         * the direction does not change the result. For example, valueOf(90003) returns
         * enumModuleID_FundRank, while valueOf(0) or valueOf(90082) returns null, so callers must
         * check for null. values() builds a fresh array on each call.
         */
        public static EnumModuleID valueOf(int value) {
            EnumModuleID type = null;
            EnumModuleID[] typeData = EnumModuleID.values();
            for (int i = typeData.length - 1; i >= 0; --i) {
                if (typeData[i].isEqualsInt(value)) {
                    type = typeData[i];
                    break;
                }
            }
            return type;
        }

        /**
         * A direct int comparison against the stored value. valueOf(int) relies on it for
         * matching.
         */
        public boolean isEqualsInt(int value) {
            return (mValue == value);
        }

        /**
         * The int carried by this constant. For enumModuleID_Home it is 90001.
         */
        public int value() {
            return mValue;
        }
    }

    /**
     * 图片获取-从相机获取
     * <p/>
     * 默认值：1
     */
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;

    /**
     * 图片获取-截取小图片
     * <p/>
     * 默认值：2
     */
    public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;

    /**
     * 图片获取-从相册(Tools)
     * <p/>
     * 默认值：3
     */
    public static final int REQUEST_CODE_GETIMAGE_BYSDCARD_TOOLS = 3;

    /**
     * 图片获取-从相机获取(Tools)
     * <p/>
     * 默认值：4
     */
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA_TOOLS = 4;

    /**
     * 图片获取-截取小图片(Tools)
     * <p/>
     * 默认值：5
     */
    public static final int REQUEST_CODE_GETIMAGE_BYCROP_TOOLS = 5;

    /**
     * 图片调用系统裁剪功能
     */
    public static final int REQUEST_CODE_GETIMAGE_MEDIA = 6;

    /**
     * 请求启动相机
     * <p/>
     * 默认值：0
     */
    public final static int REQUEST_PERMISSIONS_BYCAMERA = 0;

    /**
     * 请求发起剪切
     * <p/>
     * 默认值：1
     */
    public final static int REQUEST_PERMISSIONS_BYCROP = 1;

    /**
     * 请求启动相机(Tools)
     * <p/>
     * 默认值：2
     */
    public final static int REQUEST_PERMISSIONS_BYCAMERA_TOOLS = 2;

    /**
     * 请求发起剪切(Tools)
     * <p/>
     * 默认值：3
     */
    public final static int REQUEST_PERMISSIONS_BYCROP_TOOLS = 3;

    /**
     * 请求权限(Tools)
     * <p/>
     * 默认值：4
     */
    public final static int REQUEST_PERMISSIONS_TOOLS = 4;

    /**
     * 请求电话
     * <p/>
     * 默认值：5
     */
    public final static int REQUEST_PERMISSIONS_CALL = 5;

    /**
     * 请求电话(Tools)
     * <p/>
     * 默认值：6
     */
    public final static int REQUEST_PERMISSIONS_CALL_TOOLS = 6;

    /**
     * 请求链接网络
     * <p/>
     * 默认值：7
     */
    public final static int REQUEST_PERMISSIONS_INTERNET = 7;

    /**
     * 可写权限
     * <p/>
     * 默认值：8
     */
    public final static int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 8;


    /**
     * The numbering has gaps, and enumSecType_Null uses -1. No accessor is declared, so only code
     * inside ConstValue can read mValue, through nested-class access. There is no int lookup here
     * as there is in EnumModuleID.
     */
    public enum EnumSecType {
        enumSecType_Null(-1),
        enumSecType_Stock(1),
        enumSecType_Bond(2),
        enumSecType_Fund(3),
        enumSecType_CongregationFinancing(4),
        enumSecType_SPP(5),
        enumSecType_BankFinancing(7),
        enumSecType_Insurance(8),
        enumSecType_FundManager(9),
        enumSecType_Index(10),
        enumSecType_Rate(17),
        enumSecType_Manager(20),
        enumSecType_Macroscopic(21),
        enumSecType_FinancingBao(23);

        private final int mValue;

        EnumSecType(int value) {
            mValue = value;
        }
    }

    /**
     * Values run 0 to 2 in declaration order, matching ordinal(). The private mValue is readable
     * only inside ConstValue.
     */
    public enum F9PageType {
        enumPageF9(0),
        enumPageSecHQ(1),
        enumPageF10(2);

        private final int mValue;

        F9PageType(int value) {
            mValue = value;
        }
    }

    /**
     * Values run 0 to 14 in declaration order, each equal to the constant's ordinal(). There is no
     * lookup from int back to a constant.
     */
    public enum PageViewType {
        enumTabHome(0),
        enumTabProduct(1),
        enumTabFP(2),
        enumTabCalc(3),
        enumTabAlert(4),
        enumTabUserCenter(5),
        enumPageHQ(6),
        enumTabCompare(7),
        enumPageFundDiagnose(8),
        enumPageUserFeedback(9),
        enumPageHelp(10),
        enumPageInsuranceDiagnose(11),
        enumPageBankFinancingDiagnose(12),
        enumPageFinancingBaoDiagnose(13),
        enumPageBetaPortfolio(14);

        private final int mValue;

        PageViewType(int value) {
            mValue = value;
        }
    }

    /**
     * Stored as display text with dashes, not as digits alone.
     */
    public static final String ServicePhone = "400-000-0000";
    /**
     * 基础版：包含的品种类型
     */
    public static String Sec_Type_ALL_2 = "2,100,6";
    /**
     * 特色版：包含的品种类型
     */
    public static String Sec_Type_ALL_1 = "2,100,6,15,16,17,10,5,9,4";
}
