package com.selrefen.baw.bean;

import java.util.Hashtable;

/**
 * Each property is kept twice: in its field and in indexDatas under a fixed numeric string key.
 * Getters read the map entry first and use the field only when no usable entry exists. Setters
 * write the map first, then the field. Every property needs its own key; reusing one makes two
 * properties share a value.
 */
public class RealDataInfo extends BaseEntity
{

	private static final long serialVersionUID = 1L;
	/**
	 * The only property with no map key; GetSecurityID and SetSecurityID never touch indexDatas.
	 */
	private String req_security_id = "";
	/**
	 * Double-valued properties use keys "1" to "617", and their getters cast the map entry to
	 * Double.
	 */
	private double trade_date = 0.0; // 交易日期
	private double ratings = 0.0;// 评级
	private double growth = 0.0;// 涨幅
	private double netvalue = 0.0;// 当日净值
	private double growth_rate = 0.0;// 成长率
	private double growth_rate_thisyear = 0.0;// 今年以来成长率
	private double growth_rate_fromday1 = 0.0;// 成立以来成长率
	private double growth_rate_lastmonth = 0.0;// 上月成长率
	private double growth_rate_lastseason = 0.0;// 上季成长率
	private double growth_rate_lastyear = 0.0;// 上年成长率
	private double average_year_yied = 0.0;// 今年以来年平均收益率
	private double accumulated_netvalue = 0.0;// 累计净值
	private double moneytary_unitvalue = 0.0;// 万分收益
	private double growth_rate_last3year = 0.0;// 近三年成长率
	private double growth_rate_last5year = 0.0;// 近五年成长率
	private double setup_date = 0.0;// 成立日期
	private double fund_scale = 0.0;// 基金规模
	private double beta_performance_prop = 0.0;// beta收益型占比
	private double beta_risk_prop = 0.0;// beta风险占比
	private double beta_fundamental_prop = 0.0;// beta基本面占比
	private double beta_manager_prop = 0.0;// Beta经理占比
	private double beta_company_prop = 0.0;// Beta公司占比
	private double fund_manager_scale = 0.0;// 经理在管基金规模
	private double beta_invest_prop = 0.0;// Beta投资占比
	private double user_sector_option = 0.0;// 自选
	private double beta_asset_allo_prop = 0.0;// Beta配置占比
	private double work_date_begin = 0.0;// 从业开始时间
	private double work_date_end = 0.0;// 从业结束时间

	/**
	 * String-valued properties use keys "700" to "723", and their getters cast the map entry to
	 * String. getBeta_score is the one exception, since it also accepts a Double.
	 */
	private String sec_name = "";// 证券名称
	private String ranking_last1month = "";// 上月排名
	private String ranking_last3month = "";// 上季排名
	private String ranking_last1year = "";// 上年排名
	private String ranking_last3year = "";// 近三年排名
	private String ranking_last5year = "";// 近五年排名
	private String ranking_thisyear = "";// 今年以来排名
	private String ranking_fromday1 = "";// 成立以来排名
	private String type_of_investment = "";// 投资类型
	private String fund_status = "";// 基金状态
	private String fund_manager = "";// 基金经理
	private String management_company = "";// 管理公司
	private String beta_score = "";// Beta评分
	private String fund_manager_info = "";// 基金经理信息
	private String fund_manager_gender = "";// 基金经理性别
	private String fund_manager_age = "";// 基金经理年龄
	private String fund_manager_education = "";// 基金经理学历
	private String fund_manager_worklife = "";// 基金从业
	private String fund_manager_investType = "";// 基金投资类型
	private String fund_manager_workCompany = "";// 基金从业单位

	/**
	 * Hashtable rejects null keys and null values.
	 */
	private Hashtable<String, Object> indexDatas;

	/**
	 * 构造函数
	 * 
	 * @param secID
	 *            证券代码
	 */
	public RealDataInfo(String secID)
	{
		req_security_id = secID;
		// Starts empty, so until a setter runs, every getter returns its field's initial value,
		// 0.0 or "".
		indexDatas = new Hashtable<String, Object>();
	}

	/**
	 * 设置索引对应的类属性
	 * 
	 * @param key
	 *            索引号
	 * @param Value
	 *            索引值（含类型）
	 */
	public void SetIndexDatas(String key, Object Value)
	{
		// The latest call for a key wins. A null key or Value throws NullPointerException. The
		// stored value's type must match the getter that reads that key; a mismatched String or
		// Double makes that getter throw ClassCastException.
		if (indexDatas.containsKey(key))
		{
			indexDatas.remove(key);
		}
		indexDatas.put(key, Value);
	}

	/**
	 * 通过索引号获得指定索引的值
	 * 
	 * @param key
	 *            索引号
	 * @return 索引的值
	 */
	public Object GetIndexData(String key)
	{
		// An absent key yields null, and so does a value of any type other than String or Double,
		// such as an Integer from an autoboxed int. In both cases the calling getter falls back to
		// its field.
		if (indexDatas.containsKey(key))
		{
			Object o = indexDatas.get(key);
			if ((o instanceof String) || (o instanceof Double))
			{
				return o;
			}
		}
		return null;
	}

	/**
	 * 获得证券代码
	 * 
	 * @return 类型String
	 */
	public String GetSecurityID()
	{
		return req_security_id;
	}

	/**
	 * 设置证券代码
	 * 
	 * @param secID
	 *            新的证券代码
	 */
	public void SetSecurityID(String secID)
	{
		// The security ID is not in indexDatas, so changing it leaves every indexed value in
		// place.
		req_security_id = secID;
	}

	/**
	 * 获得交易日期
	 * 
	 * @return 类型double
	 */
	public double getTrade_date()
	{
		// A String stored under "1" through SetIndexDatas passes GetIndexData's type check and
		// then fails the cast below with ClassCastException. The same holds for every double
		// getter that follows.
		if (GetIndexData("1") != null)
		{
			return (Double) GetIndexData("1");
		}
		else
		{
			return trade_date;
		}
	}

	/**
	 * 设置交易日期
	 * 
	 * @param trade_date
	 *            交易日期（新值）
	 */
	public void setTrade_date(double trade_date)
	{
		// The double autoboxes to Double, so it passes GetIndexData's check and getTrade_date
		// returns it rather than the field.
		SetIndexDatas("1", trade_date);
		this.trade_date = trade_date;
	}

	/**
	 * 获得评级
	 * 
	 * @return 类型double
	 */
	public double getRatings()
	{
		if (GetIndexData("184") != null)
		{
			return (Double) GetIndexData("184");
		}
		else
		{
			return ratings;
		}
	}

	/**
	 * 设置评级
	 * 
	 * @param ratings
	 *            评级（新值）
	 */
	public void setRatings(double ratings)
	{
		SetIndexDatas("184", ratings);
		this.ratings = ratings;
	}

	/**
	 * 获得涨幅
	 * 
	 * @return 类型double
	 */
	public double getGrowth()
	{
		if (GetIndexData("229") != null)
		{
			return (Double) GetIndexData("229");
		}
		else
		{
			return growth;
		}
	}

	/**
	 * 设置涨幅
	 * 
	 * @param growth
	 *            涨幅（新值）
	 */
	public void setGrowth(double growth)
	{
		SetIndexDatas("229", growth);
		this.growth = growth;
	}

	/**
	 * 获得当日净值
	 * 
	 * @return 类型double
	 */
	public double getNetvalue()
	{
		if (GetIndexData("230") != null)
		{
			return (Double) GetIndexData("230");
		}
		else
		{
			return netvalue;
		}
	}

	/**
	 * 设置当日净值
	 * 
	 * @param netvalue
	 *            当日净值（新值）
	 */
	public void setNetvalue(double netvalue)
	{
		SetIndexDatas("230", netvalue);
		this.netvalue = netvalue;
	}

	/**
	 * 获得成长率
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate()
	{
		if (GetIndexData("234") != null)
		{
			return (Double) GetIndexData("234");
		}
		else
		{
			return growth_rate;
		}
	}

	/**
	 * 设置成长率
	 * 
	 * @param growth_rate
	 *            成长率（新值）
	 */
	public void setGrowth_rate(double growth_rate)
	{
		SetIndexDatas("234", growth_rate);
		this.growth_rate = growth_rate;
	}

	/**
	 * 获得今年以来成长率
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate_thisyear()
	{
		if (GetIndexData("235") != null)
		{
			return (Double) GetIndexData("235");
		}
		else
		{
			return growth_rate_thisyear;
		}
	}

	/**
	 * 设置今年以来成长率
	 * 
	 * @param growth_rate_thisyear
	 *            今年以来成长率（新值）
	 */
	public void setGrowth_rate_thisyear(double growth_rate_thisyear)
	{
		SetIndexDatas("235", growth_rate_thisyear);
		this.growth_rate_thisyear = growth_rate_thisyear;
	}

	/**
	 * 获得成立以来成长率
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate_fromday1()
	{
		if (GetIndexData("236") != null)
		{
			return (Double) GetIndexData("236");
		}
		else
		{
			return growth_rate_fromday1;
		}
	}

	/**
	 * 设置成立以来成长率
	 * 
	 * @param growth_rate_fromday1
	 *            成立以来成长率（新值）
	 */
	public void setGrowth_rate_fromday1(double growth_rate_fromday1)
	{
		SetIndexDatas("236", growth_rate_fromday1);
		this.growth_rate_fromday1 = growth_rate_fromday1;
	}

	/**
	 * 获得上月成长率
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate_lastmonth()
	{
		if (GetIndexData("238") != null)
		{
			return (Double) GetIndexData("238");
		}
		else
		{
			return growth_rate_lastmonth;
		}
	}

	/**
	 * 设置上月成长率
	 * 
	 * @param growth_rate_lastmonth
	 *            上月成长率（新值）
	 */
	public void setGrowth_rate_lastmonth(double growth_rate_lastmonth)
	{
		SetIndexDatas("238", growth_rate_lastmonth);
		this.growth_rate_lastmonth = growth_rate_lastmonth;
	}

	/**
	 * 获得上季成长率
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate_lastseason()
	{
		if (GetIndexData("239") != null)
		{
			return (Double) GetIndexData("239");
		}
		else
		{
			return growth_rate_lastseason;
		}
	}

	/**
	 * 设置上季成长率 growth_rate_lastseason
	 * 
	 * @param growth_rate_lastseason
	 *            上季成长率（新值）
	 */
	public void setGrowth_rate_lastseason(double growth_rate_lastseason)
	{
		SetIndexDatas("239", growth_rate_lastseason);
		this.growth_rate_lastseason = growth_rate_lastseason;
	}

	/**
	 * 获得上年成长率 growth_rate_lastyear
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate_lastyear()
	{
		if (GetIndexData("241") != null)
		{
			return (Double) GetIndexData("241");
		}
		else
		{
			return growth_rate_lastyear;
		}
	}

	/**
	 * 设置上年成长率 growth_rate_lastyear
	 * 
	 * @param growth_rate_lastyear
	 *            上年成长率（新值）
	 */
	public void setGrowth_rate_lastyear(double growth_rate_lastyear)
	{
		SetIndexDatas("241", growth_rate_lastyear);
		this.growth_rate_lastyear = growth_rate_lastyear;
	}

	/**
	 * 获得今年以来年平均收益率 average_year_yied
	 * 
	 * @return 类型double
	 */
	public double getAverage_year_yied()
	{
		if (GetIndexData("242") != null)
		{
			return (Double) GetIndexData("242");
		}
		else
		{
			return average_year_yied;
		}
	}

	/**
	 * 设置今年以来年平均收益率 average_year_yied
	 * 
	 * @param average_year_yied
	 *            今年以来年平均收益率（新值）
	 */
	public void setAverage_year_yied(double average_year_yied)
	{
		SetIndexDatas("242", average_year_yied);
		this.average_year_yied = average_year_yied;
	}

	/**
	 * 获得累计净值 accumulated_netvalue
	 * 
	 * @return 类型double
	 */
	public double getAccumulated_netvalue()
	{
		if (GetIndexData("243") != null)
		{
			return (Double) GetIndexData("243");
		}
		else
		{
			return accumulated_netvalue;
		}
	}

	/**
	 * 设置累计净值 accumulated_netvalue
	 * 
	 * @param accumulated_netvalue
	 *            累计净值（新值）
	 */
	public void setAccumulated_netvalue(double accumulated_netvalue)
	{
		SetIndexDatas("243", accumulated_netvalue);
		this.accumulated_netvalue = accumulated_netvalue;
	}

	/**
	 * 获得万分收益 moneytary_unitvalue
	 * 
	 * @return 类型double
	 */
	public double getMoneytary_unitvalue()
	{
		if (GetIndexData("247") != null)
		{
			return (Double) GetIndexData("247");
		}
		else
		{
			return moneytary_unitvalue;
		}
	}

	/**
	 * 设置万分收益 moneytary_unitvalue
	 * 
	 * @param moneytary_unitvalue
	 *            万分收益（新值）
	 */
	public void setMoneytary_unitvalue(double moneytary_unitvalue)
	{
		SetIndexDatas("247", moneytary_unitvalue);
		this.moneytary_unitvalue = moneytary_unitvalue;
	}

	/**
	 * 获得近三年成长率 growth_rate_last3year
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate_last3year()
	{
		if (GetIndexData("401") != null)
		{
			return (Double) GetIndexData("401");
		}
		else
		{
			return growth_rate_last3year;
		}
	}

	/**
	 * 设置近三年成长率 growth_rate_last3year
	 * 
	 * @param growth_rate_last3year
	 *            近三年成长率（新值）
	 */
	public void setGrowth_rate_last3year(double growth_rate_last3year)
	{
		SetIndexDatas("401", growth_rate_last3year);
		this.growth_rate_last3year = growth_rate_last3year;
	}

	/**
	 * 获得近五年成长率 growth_rate_last5year
	 * 
	 * @return 类型double
	 */
	public double getGrowth_rate_last5year()
	{
		if (GetIndexData("402") != null)
		{
			return (Double) GetIndexData("402");
		}
		else
		{
			return growth_rate_last5year;
		}
	}

	/**
	 * 设置近五年成长率 growth_rate_last5year
	 * 
	 * @param growth_rate_last5year
	 *            近五年成长率（新值）
	 */
	public void setGrowth_rate_last5year(double growth_rate_last5year)
	{
		SetIndexDatas("402", growth_rate_last5year);
		this.growth_rate_last5year = growth_rate_last5year;
	}

	/**
	 * 获得成立日期 setup_date
	 * 
	 * @return 类型double
	 */
	public double getSetup_date()
	{
		if (GetIndexData("403") != null)
		{
			return (Double) GetIndexData("403");
		}
		else
		{
			return setup_date;
		}
	}

	/**
	 * 设置成立日期 setup_date
	 * 
	 * @param setup_date
	 *            成立日期
	 */
	public void setSetup_date(double setup_date)
	{
		SetIndexDatas("403", setup_date);
		this.setup_date = setup_date;
	}

	/**
	 * 获得基金规模 fund_scale
	 * 
	 * @return 类型double
	 */
	public double getFund_scale()
	{
		if (GetIndexData("405") != null)
		{
			return (Double) GetIndexData("405");
		}
		else
		{
			return fund_scale;
		}
	}

	/**
	 * 设置基金规模 fund_scale
	 * 
	 * @param fund_scale
	 *            基金规模
	 */
	public void setFund_scale(double fund_scale)
	{
		SetIndexDatas("405", fund_scale);
		this.fund_scale = fund_scale;
	}

	/**
	 * 获得beta收益型占比 beta_performance_prop
	 * 
	 * @return 类型double
	 */
	public double getBeta_performance_prop()
	{
		if (GetIndexData("432") != null)
		{
			return (Double) GetIndexData("432");
		}
		else
		{
			return beta_performance_prop;
		}
	}

	/**
	 * 设置beta收益型占比 beta_performance_prop
	 * 
	 * @param beta_performance_prop
	 *            beta收益型占比
	 */
	public void setBeta_performance_prop(double beta_performance_prop)
	{
		SetIndexDatas("432", beta_performance_prop);
		this.beta_performance_prop = beta_performance_prop;
	}

	/**
	 * 获得beta风险占比 beta_risk_prop
	 * 
	 * @return 类型double
	 */
	public double getBeta_risk_prop()
	{
		if (GetIndexData("433") != null)
		{
			return (Double) GetIndexData("433");
		}
		else
		{
			return beta_risk_prop;
		}
	}

	/**
	 * 设置beta风险占比 beta_risk_prop
	 * 
	 * @param beta_risk_prop
	 *            beta风险占比
	 */
	public void setBeta_risk_prop(double beta_risk_prop)
	{
		SetIndexDatas("433", beta_risk_prop);
		this.beta_risk_prop = beta_risk_prop;
	}

	/**
	 * 获得Beta基本面占比 beta_fundamental_prop
	 * 
	 * @return 类型double
	 */
	public double getBeta_fundamental_prop()
	{
		if (GetIndexData("434") != null)
		{
			return (Double) GetIndexData("434");
		}
		else
		{
			return beta_fundamental_prop;
		}
	}

	/**
	 * 设置Beta基本面占比beta_fundamental_prop
	 * 
	 * @param beta_fundamental_prop
	 *            Beta基本面占比
	 */
	public void setBeta_fundamental_prop(double beta_fundamental_prop)
	{
		SetIndexDatas("434", beta_fundamental_prop);
		this.beta_fundamental_prop = beta_fundamental_prop;
	}

	/**
	 * 获得Beta经理占比 beta_manager_prop
	 * 
	 * @return 类型double
	 */
	public double getBeta_manager_prop()
	{
		if (GetIndexData("436") != null)
		{
			return (Double) GetIndexData("436");
		}
		else
		{
			return beta_manager_prop;
		}
	}

	/**
	 * 设置Beta经理占比 beta_manager_prop
	 * 
	 * @param beta_manager_prop
	 *            Beta经理占比
	 */
	public void setBeta_manager_prop(double beta_manager_prop)
	{
		SetIndexDatas("436", beta_manager_prop);
		this.beta_manager_prop = beta_manager_prop;
	}

	/**
	 * 获得Beta公司占比 beta_company_prop
	 * 
	 * @return 类型double
	 */
	public double getBeta_company_prop()
	{
		if (GetIndexData("437") != null)
		{
			return (Double) GetIndexData("437");
		}
		else
		{
			return beta_company_prop;
		}
	}

	/**
	 * 设置Beta公司占比 beta_company_prop
	 * 
	 * @param beta_company_prop
	 *            Beta公司占比
	 */
	public void setBeta_company_prop(double beta_company_prop)
	{
		SetIndexDatas("437", beta_company_prop);
		this.beta_company_prop = beta_company_prop;
	}

	/**
	 * 获得经理在管基金规模 fund_manager_scale
	 * 
	 * @return 类型double
	 */
	public double getFund_manager_scale()
	{
		if (GetIndexData("438") != null)
		{
			return (Double) GetIndexData("438");
		}
		else
		{
			return fund_manager_scale;
		}
	}

	/**
	 * 设置经理在管基金规模 fund_manager_scale
	 * 
	 * @param fund_manager_scale
	 *            经理在管基金规模
	 */
	public void setFund_manager_scale(double fund_manager_scale)
	{
		SetIndexDatas("438", fund_manager_scale);
		this.fund_manager_scale = fund_manager_scale;
	}

	/**
	 * 获得Beta投资占比 beta_invest_prop
	 * 
	 * @return 类型double
	 */
	public double getBeta_invest_prop()
	{
		if (GetIndexData("439") != null)
		{
			return (Double) GetIndexData("439");
		}
		else
		{
			return beta_invest_prop;
		}
	}

	/**
	 * 设置Beta投资占比 beta_invest_prop
	 * 
	 * @param beta_invest_prop
	 *            Beta投资占比
	 */
	public void setBeta_invest_prop(double beta_invest_prop)
	{
		SetIndexDatas("439", beta_invest_prop);
		this.beta_invest_prop = beta_invest_prop;
	}

	/**
	 * 获得自选 user_sector_option
	 * 
	 * @return 类型double
	 */
	public double getUser_sector_option()
	{
		// Key "400" falls between "439" and "440" in getter order. The keys follow no field order,
		// so search for a key before giving it to a new property.
		if (GetIndexData("400") != null)
		{
			return (Double) GetIndexData("400");
		}
		else
		{
			return user_sector_option;
		}
	}

	/**
	 * 设置自选 user_sector_option
	 * 
	 * @param user_sector_option
	 *            自选
	 */
	public void setUser_sector_option(double user_sector_option)
	{
		SetIndexDatas("400", user_sector_option);
		this.user_sector_option = user_sector_option;
	}

	/**
	 * 获得Beta配置占比 beta_asset_allo_prop
	 * 
	 * @return 类型double
	 */
	public double getBeta_asset_allo_prop()
	{
		if (GetIndexData("440") != null)
		{
			return (Double) GetIndexData("440");
		}
		else
		{
			return beta_asset_allo_prop;
		}
	}

	/**
	 * 设置Beta配置占比 beta_asset_allo_prop
	 * 
	 * @param beta_asset_allo_prop
	 *            Beta配置占比
	 */
	public void setBeta_asset_allo_prop(double beta_asset_allo_prop)
	{
		SetIndexDatas("440", beta_asset_allo_prop);
		this.beta_asset_allo_prop = beta_asset_allo_prop;
	}

	/**
	 * 获得从业开始时间 work_date_begin
	 * 
	 * @return 类型double
	 */
	public double getWork_date_begin()
	{
		if (GetIndexData("616") != null)
		{
			return (Double) GetIndexData("616");
		}
		else
		{
			return work_date_begin;
		}
	}

	/**
	 * 设置从业开始时间 work_date_begin
	 * 
	 * @param work_date_begin
	 *            从业开始时间
	 */
	public void setWork_date_begin(double work_date_begin)
	{
		SetIndexDatas("616", work_date_begin);
		this.work_date_begin = work_date_begin;
	}

	/**
	 * 获得 从业结束时间 work_date_end
	 * 
	 * @return 类型double
	 */
	public double getWork_date_end()
	{
		if (GetIndexData("617") != null)
		{
			return (Double) GetIndexData("617");
		}
		else
		{
			return work_date_end;
		}
	}

	/**
	 * 设置从业结束时间 work_date_end
	 * 
	 * @param work_date_end
	 *            从业结束时间
	 */
	public void setWork_date_end(double work_date_end)
	{
		SetIndexDatas("617", work_date_end);
		this.work_date_end = work_date_end;
	}

	/**
	 * 获得 证券名称 sec_name
	 * 
	 * @return 类型String
	 */
	public String getSec_name()
	{
		// A Double stored under "700" passes GetIndexData and then fails this cast with
		// ClassCastException. The same holds for every String getter that follows, except
		// getBeta_score.
		if (GetIndexData("700") != null)
		{
			return (String) GetIndexData("700");
		}
		else
		{
			return sec_name;
		}
	}

	/**
	 * 设置证券名称 sec_name
	 * 
	 * @param sec_name
	 *            证券名称
	 */
	public void setSec_name(String sec_name)
	{
		// A null name makes the Hashtable throw NullPointerException, so the next line is never
		// reached and both the map entry and sec_name keep their old values. Every String setter
		// behaves this way.
		SetIndexDatas("700", sec_name);
		this.sec_name = sec_name;
	}

	/**
	 * 获得 上月排名 ranking_last1month
	 * 
	 * @return 类型String
	 */

	public String getRanking_last1month()
	{
		if (GetIndexData("701") != null)
		{
			return (String) GetIndexData("701");
		}
		else
		{
			return ranking_last1month;
		}
	}

	/**
	 * 设置上月排名 ranking_last1month
	 * 
	 * @param ranking_last1month
	 *            上月排名
	 */
	public void setRanking_last1month(String ranking_last1month)
	{
		SetIndexDatas("701", ranking_last1month);
		this.ranking_last1month = ranking_last1month;
	}

	/**
	 * 获得 上季排名 ranking_last3month
	 * 
	 * @return 类型String
	 */
	public String getRanking_last3month()
	{
		if (GetIndexData("702") != null)
		{
			return (String) GetIndexData("702");
		}
		else
		{
			return ranking_last3month;
		}
	}

	/**
	 * 设置上季排名 ranking_last3month
	 * 
	 * @param ranking_last3month
	 *            上季排名
	 */
	public void setRanking_last3month(String ranking_last3month)
	{
		SetIndexDatas("702", ranking_last3month);
		this.ranking_last3month = ranking_last3month;
	}

	/**
	 * 获得 上年排名 ranking_last1year
	 * 
	 * @return 类型String
	 */
	public String getRanking_last1year()
	{
		if (GetIndexData("704") != null)
		{
			return (String) GetIndexData("704");
		}
		else
		{
			return ranking_last1year;
		}
	}

	/**
	 * 设置上年排名 ranking_last1year
	 * 
	 * @param ranking_last1year
	 *            上年排名
	 */
	public void setRanking_last1year(String ranking_last1year)
	{
		SetIndexDatas("704", ranking_last1year);
		this.ranking_last1year = ranking_last1year;
	}

	/**
	 * 获得 近三年排名 ranking_last3year
	 * 
	 * @return 类型String
	 */
	public String getRanking_last3year()
	{
		if (GetIndexData("705") != null)
		{
			return (String) GetIndexData("705");
		}
		else
		{
			return ranking_last3year;
		}
	}

	/**
	 * 设置近三年排名 ranking_last3year
	 * 
	 * @param ranking_last3year
	 *            近三年排名
	 */
	public void setRanking_last3year(String ranking_last3year)
	{
		SetIndexDatas("705", ranking_last3year);
		this.ranking_last3year = ranking_last3year;
	}

	/**
	 * 获得 近五年排名 ranking_last5year
	 * 
	 * @return 类型String
	 */
	public String getRanking_last5year()
	{
		if (GetIndexData("706") != null)
		{
			return (String) GetIndexData("706");
		}
		else
		{
			return ranking_last5year;
		}
	}

	/**
	 * 设置近五年排名 ranking_last5year
	 * 
	 * @param ranking_last5year
	 *            近五年排名
	 */
	public void setRanking_last5year(String ranking_last5year)
	{
		SetIndexDatas("706", ranking_last5year);
		this.ranking_last5year = ranking_last5year;
	}

	/**
	 * 获得 今年以来排名 ranking_thisyear
	 * 
	 * @return 类型String
	 */
	public String getRanking_thisyear()
	{
		if (GetIndexData("707") != null)
		{
			return (String) GetIndexData("707");
		}
		else
		{
			return ranking_thisyear;
		}
	}

	/**
	 * 设置今年以来排名 ranking_thisyear
	 * 
	 * @param ranking_thisyear
	 *            今年以来排名
	 */
	public void setRanking_thisyear(String ranking_thisyear)
	{
		SetIndexDatas("707", ranking_thisyear);
		this.ranking_thisyear = ranking_thisyear;
	}

	/**
	 * 获得 成立以来排名 ranking_fromday1
	 * 
	 * @return 类型String
	 */
	public String getRanking_fromday1()
	{
		if (GetIndexData("708") != null)
		{
			return (String) GetIndexData("708");
		}
		else
		{
			return ranking_fromday1;
		}
	}

	/**
	 * 设置成立以来排名 ranking_fromday1
	 * 
	 * @param ranking_fromday1
	 *            成立以来排名
	 */
	public void setRanking_fromday1(String ranking_fromday1)
	{
		SetIndexDatas("708", ranking_fromday1);
		this.ranking_fromday1 = ranking_fromday1;
	}

	/**
	 * 获得 投资类型 type_of_investment
	 * 
	 * @return 类型String
	 */
	public String getType_of_investment()
	{
		if (GetIndexData("709") != null)
		{
			return (String) GetIndexData("709");
		}
		else
		{
			return type_of_investment;
		}
	}

	/**
	 * 设置投资类型 type_of_investment
	 * 
	 * @param type_of_investment
	 *            投资类型
	 */
	public void setType_of_investment(String type_of_investment)
	{
		SetIndexDatas("709", type_of_investment);
		this.type_of_investment = type_of_investment;
	}

	/**
	 * 获得 基金状态 fund_status
	 * 
	 * @return 类型String
	 */
	public String getFund_status()
	{
		if (GetIndexData("713") != null)
		{
			return (String) GetIndexData("713");
		}
		else
		{
			return fund_status;
		}
	}

	/**
	 * 设置基金状态 fund_status
	 * 
	 * @param fund_status
	 *            基金状态
	 */
	public void setFund_status(String fund_status)
	{
		SetIndexDatas("713", fund_status);
		this.fund_status = fund_status;
	}

	/**
	 * 获得 基金经理 fund_manager
	 * 
	 * @return 类型String
	 */
	public String getFund_manager()
	{
		if (GetIndexData("714") != null)
		{
			return (String) GetIndexData("714");
		}
		else
		{
			return fund_manager;
		}
	}

	/**
	 * 设置基金经理 fund_manager
	 * 
	 * @param fund_manager
	 *            基金经理
	 */
	public void setFund_manager(String fund_manager)
	{
		SetIndexDatas("714", fund_manager);
		this.fund_manager = fund_manager;
	}

	/**
	 * 获得 管理公司 management_company
	 * 
	 * @return 类型String
	 */
	public String getManagement_company()
	{
		if (GetIndexData("715") != null)
		{
			return (String) GetIndexData("715");
		}
		else
		{
			return management_company;
		}
	}

	/**
	 * 设置管理公司 management_company
	 * 
	 * @param management_company
	 *            管理公司
	 */
	public void setManagement_company(String management_company)
	{
		SetIndexDatas("715", management_company);
		this.management_company = management_company;
	}

	/**
	 * 获得 Beta评分 beta_score
	 * 
	 * @return 类型String
	 */
	public String getBeta_score()
	{
		if (GetIndexData("716") != null)
		{
			Object obj = GetIndexData("716");
			// Unlike the other String getters, this one accepts a Double under "716" and formats
			// it with Double.toString. For example, 85.5 gives "85.5" and 90.0 gives "90.0".
			if (obj instanceof String)
			{
				return (String) obj;
			}
			else if (obj instanceof Double)
			{
				return Double.toString((Double) obj);
			}
		}

		// Reached only when "716" is absent, because GetIndexData already turns any other type
		// into null.
		return beta_score;
	}

	/**
	 * 设置Beta评分 beta_score
	 * 
	 * @param beta_score
	 *            Beta评分
	 */
	public void setBeta_score(String beta_score)
	{
		// This setter only stores a String; a Double can reach key "716" only through
		// SetIndexDatas.
		SetIndexDatas("716", beta_score);
		this.beta_score = beta_score;
	}

	/**
	 * 获得 基金经理信息 fund_manager_info
	 * 
	 * @return 类型String
	 */
	public String getFund_manager_info()
	{
		if (GetIndexData("717") != null)
		{
			return (String) GetIndexData("717");
		}
		else
		{
			return fund_manager_info;
		}
	}

	/**
	 * 设置基金经理信息 fund_manager_info
	 * 
	 * @param fund_manager_info
	 *            基金经理信息
	 */
	public void setFund_manager_info(String fund_manager_info)
	{
		SetIndexDatas("717", fund_manager_info);
		this.fund_manager_info = fund_manager_info;
	}

	/**
	 * 获得基金经理性别 fund_manager_gender
	 * 
	 * @return 类型String
	 */
	public String getFund_manager_gender()
	{
		if (GetIndexData("718") != null)
		{
			return (String) GetIndexData("718");
		}
		else
		{
			return fund_manager_gender;
		}
	}

	/**
	 * 设置基金经理性别 fund_manager_gender
	 * 
	 * @param fund_manager_gender
	 *            基金经理性别
	 */
	public void setFund_manager_gender(String fund_manager_gender)
	{
		SetIndexDatas("718", fund_manager_gender);
		this.fund_manager_gender = fund_manager_gender;
	}

	/**
	 * 获得基金经理年龄 fund_manager_age
	 * 
	 * @return 类型String
	 */
	public String getFund_manager_age()
	{
		if (GetIndexData("719") != null)
		{
			return (String) GetIndexData("719");
		}
		else
		{
			return fund_manager_age;
		}
	}

	/**
	 * 设置基金经理年龄 fund_manager_age
	 * 
	 * @param fund_manager_age
	 *            基金经理年龄
	 */
	public void setFund_manager_age(String fund_manager_age)
	{
		SetIndexDatas("719", fund_manager_age);
		this.fund_manager_age = fund_manager_age;
	}

	/**
	 * 获得基金经理学历 fund_manager_education
	 * 
	 * @return 类型String
	 */
	public String getFund_manager_education()
	{
		if (GetIndexData("720") != null)
		{
			return (String) GetIndexData("720");
		}
		else
		{
			return fund_manager_education;
		}
	}

	/**
	 * 设置基金经理学历 fund_manager_education
	 * 
	 * @param fund_manager_education
	 *            基金经理学历
	 */
	public void setFund_manager_education(String fund_manager_education)
	{
		SetIndexDatas("720", fund_manager_education);
		this.fund_manager_education = fund_manager_education;
	}

	/**
	 * 获得基金从业 fund_manager_worklife
	 * 
	 * @return 类型String
	 */
	public String getFund_manager_worklife()
	{
		if (GetIndexData("721") != null)
		{
			return (String) GetIndexData("721");
		}
		else
		{
			return fund_manager_worklife;
		}
	}

	/**
	 * 设置基金从业 fund_manager_worklife
	 * 
	 * @param fund_manager_worklife
	 *            基金从业
	 */
	public void setFund_manager_worklife(String fund_manager_worklife)
	{
		SetIndexDatas("721", fund_manager_worklife);
		this.fund_manager_worklife = fund_manager_worklife;
	}

	/**
	 * 获得基金投资类型 fund_manager_investType
	 * 
	 * @return 类型String
	 */
	public String getFund_manager_investType()
	{
		if (GetIndexData("722") != null)
		{
			return (String) GetIndexData("722");
		}
		else
		{
			return fund_manager_investType;
		}
	}

	/**
	 * 设置基金投资类型 fund_manager_investType
	 * 
	 * @param fund_manager_investType
	 *            基金投资类型
	 */
	public void setFund_manager_investType(String fund_manager_investType)
	{
		SetIndexDatas("722", fund_manager_investType);
		this.fund_manager_investType = fund_manager_investType;
	}

	/**
	 * 获得基金从业单位 fund_manager_workCompany
	 * 
	 * @return 类型String
	 */
	public String getFund_manager_workCompany()
	{

		if (GetIndexData("723") != null)
		{
			return (String) GetIndexData("723");
		}
		else
		{
			return fund_manager_workCompany;
		}
	}

	/**
	 * 设置基金从业单位 fund_manager_workCompany
	 * 
	 * @param fund_manager_workCompany
	 *            基金从业单位
	 */
	public void setFund_manager_workCompany(String fund_manager_workCompany)
	{
		SetIndexDatas("723", fund_manager_workCompany);
		this.fund_manager_workCompany = fund_manager_workCompany;
	}

}
