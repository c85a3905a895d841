/*
 * Mutable data holder for one logged-in user's profile, contact details, assigned sales contact,
 * login settings and trade flags, extending BaseEntity. Each private field has a plain getter and
 * setter with no checks, so strings stay null, ints 0 and booleans false until set. Nothing here
 * validates formats or ties fields together; callers fill and read it field by field in any order.
 */
package com.selrefen.baw.bean;

public class UserInfo extends BaseEntity {

	/**
	 * Text identifier, kept apart from the numeric InternalUserID below; the class never links or
	 * converts the two.
	 */
	private String UserID;
	private int InternalUserID;
	private String UserName;
	private String UserCompany;
	private String UserEmail;
	private String UserPhone;
	private String UserMPhone;

	private String SalesName; // 销售姓名
	private String SalesEmail; // Email
	private String SalesMPhone;

	/**
	 * Held exactly as passed to setPassword; the class neither transforms nor clears it.
	 */
	private String Password;
	private String UserPhoto; // 真实头像
	/**
	 * Its getter is named isIsSavePassword, so JavaBeans-style introspection sees a property
	 * called isSavePassword rather than savePassword; the same holds for the other two Is-prefixed
	 * booleans.
	 */
	private boolean IsSavePassword;
	private int LoginServerID;
	
	/**
	 * Kept as free text; no date format is parsed or enforced here.
	 */
	private String ValidDateTo;
	private boolean IsHadRecommend;
	private boolean IsHadPortfolio;
	
	private int TradeFlag;
	private int FundTradeFlag;

	/**
	 * Only stored and returned; the class itself never fills it.
	 */
	private Result validate;

	/**
	 * Unlike the capitalised fields above, its setter must use this.loginName, because the
	 * parameter has exactly the same name and would otherwise shadow the field.
	 */
	private String loginName;
	
	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		// Java names are case-sensitive, so UserID (field) and userID (parameter) differ and no
		// this. is needed.
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getInternalUserID() {
		return InternalUserID;
	}

	public void setInternalUserID(int internalUserID) {
		InternalUserID = internalUserID;
	}

	public String getUserCompany() {
		return UserCompany;
	}

	public void setUserCompany(String userCompany) {
		UserCompany = userCompany;
	}

	public String getUserEmail() {
		return UserEmail;
	}

	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}

	public String getUserPhone() {
		return UserPhone;
	}

	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}

	public String getUserMPhone() {
		return UserMPhone;
	}

	public void setUserMPhone(String userMPhone) {
		UserMPhone = userMPhone;
	}

	public String getSalesName() {
		return SalesName;
	}

	public void setSalesName(String salesName) {
		SalesName = salesName;
	}

	public String getSalesEmail() {
		return SalesEmail;
	}

	public void setSalesEmail(String salesEmail) {
		SalesEmail = salesEmail;
	}

	public String getSalesMPhone() {
		return SalesMPhone;
	}

	public void setSalesMPhone(String salesMPhone) {
		SalesMPhone = salesMPhone;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public boolean isIsSavePassword() {
		return IsSavePassword;
	}

	public void setIsSavePassword(boolean isSavePassword) {
		IsSavePassword = isSavePassword;
	}

	public int getLoginServerID() {
		return LoginServerID;
	}

	public void setLoginServerID(int loginServerID) {
		LoginServerID = loginServerID;
	}

	public String getValidDateTo() {
		return ValidDateTo;
	}

	public void setValidDateTo(String validDateTo) {
		ValidDateTo = validDateTo;
	}

	public boolean isIsHadRecommend() {
		return IsHadRecommend;
	}

	public void setIsHadRecommend(boolean isHadRecommend) {
		IsHadRecommend = isHadRecommend;
	}

	public boolean isIsHadPortfolio() {
		return IsHadPortfolio;
	}

	public void setIsHadPortfolio(boolean isHadPortfolio) {
		IsHadPortfolio = isHadPortfolio;
	}

	public int getTradeFlag() {
		return TradeFlag;
	}

	public void setTradeFlag(int tradeFlag) {
		TradeFlag = tradeFlag;
	}

	public int getFundTradeFlag() {
		return FundTradeFlag;
	}

	public void setFundTradeFlag(int fundTradeFlag) {
		FundTradeFlag = fundTradeFlag;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

}
