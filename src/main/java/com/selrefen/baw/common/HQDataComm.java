/*
 * Fetches market quote data and decodes it into the app's bean objects. RequestHistoryListData
 * sends a JSON GET through HttpUtil and passes the callbacks on to the caller's handler after
 * checking the HTTP status and a State field. RequestHistoryData and RequestRealData get a
 * gzip-compressed binary stream from the static AppContext, then decode it on the calling thread
 * with SetHistoryData or SetRealData, which read length-prefixed fields into HisDataInfo or
 * RealDataInfo. RequestSectorData fills a static code-to-sector table that IsMoneyFund loads
 * lazily and reads. SetContext must run before any request method, because each of them
 * dereferences mAppContext.
 */
package com.selrefen.baw.common;

import com.selrefen.baw.AppContext;
import com.selrefen.baw.bean.HisDataInfo;
import com.selrefen.baw.bean.KeyValueInfo;
import com.selrefen.baw.bean.OHLCEntity;
import com.selrefen.baw.bean.RealDataInfo;
import com.selrefen.baw.utils.HttpUtil;
import com.selrefen.baw.utils.InputStreamUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HQDataComm {
	 /**
	  * Static, so one context serves every instance and the static sector methods; it stays null
	  * until SetContext is called.
	  */
	 public static AppContext mAppContext;
	 private static HQDataComm _instance;
	 /**
	  * Maps a code to its sector ID string. It is static, but the constructor replaces it with a
	  * new empty table, so building an instance drops any entries already loaded.
	  */
	 private static Hashtable<String, String> mSectorDetail = new Hashtable<String, String>();
	
	/**
	 * Creates the single shared instance on first use; the method is synchronized, so concurrent
	 * first calls still create only one instance.
	 */
	public static synchronized HQDataComm Instance()
	{
		if(null == _instance)
		{
			_instance = new HQDataComm();
		}
		return _instance;
	}
	
    public  HQDataComm() {
    	mSectorDetail = new Hashtable<String, String>();
    }

	public static void SetContext(AppContext context)
	{
		mAppContext = context;
	}
	
	public Hashtable<String, String> getSectorDetail() {
		return mSectorDetail;
	}
	
	/**
	 * A topcount of 0 adds no top parameter; otherwise it is appended, e.g. topcount 30 ends the
	 * URL with "&top=30".
	 */
	public void RequestHistoryListData(String betaCode, int topcount, final JsonHttpResponseHandler handler) {
        final String requestUrl = mAppContext.GetUrlWithServer("HQServer", "/Beta.DataServiceWeb/HQInfoHandler.ashx");
        String para = "";
        if(topcount == 0){
        	para = String.format("%s?betacode=%s&op=hqfundhisvalue&dstype=json%s", requestUrl, betaCode,"");
        }else{
        	para = String.format("%s?betacode=%s&op=hqfundhisvalue&dstype=json&top=%d", requestUrl, betaCode,topcount);	
        }
        
        RequestParams params = new RequestParams();
		params.put("data", para);
		
		// Each override returns early when the caller's handler is null, so a null handler just
		// discards the response.
		HttpUtil.get(para, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (handler == null) return;
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (handler == null) return;
                handler.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (handler == null) return;
                handler.onFailure(statusCode, headers, responseString, throwable);
            }
            @Override
            public void onFinish() {
                if (handler == null) return;
                handler.onFinish();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // An array body is passed on only with HTTP 200; any other status goes to the
                // array onFailure with a "data error" exception.
                if (statusCode == 200) {
                    if (handler == null) return;
                    handler.onSuccess(statusCode, headers, response);
                    return;
                }
                onFailure(statusCode, headers, new java.lang.Exception("data error"), response);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // An object body succeeds only when the HTTP status is 200 and State is 0. In that
                // case the handler receives state, which is 0, as its status code, not the HTTP
                // status. Otherwise ErrorMessage becomes the exception. A missing key raises a
                // JSONException, which is reported in its place.
                Throwable ex = null;
                try {
                    int state = -1;
                    if (statusCode == 200) {
                        state = response.getInt("State");
                        if (state == 0) {
                            if (handler == null) return;
                            handler.onSuccess(state, headers, response);
                            return;
                        }
                    }
                    ex = new java.lang.Exception(response.getString("ErrorMessage"));
                } catch (JSONException e) {
                    ex = e;
                }
                onFailure(statusCode, headers, ex, response);
            }//end onSuccess
        });//end JsonHttpResponseHandler
    }
	
	
	
	
	/**
	 * lastMonth only shapes the start date passed to GetHQDataQueue; the request is "his" with
	 * period "kpDay". Decoding runs on the calling thread.
	 */
	public void RequestHistoryData(HisDataInfo hisDataInfo, int lastMonth, boolean hasAddCode)
    {
		 InputStream hqStream = mAppContext.GetHQDataQueue("his", hisDataInfo.GetSecurityID(), "2", "0", "kpDay", hisDataInfo.GetRequestStartDate(lastMonth), hisDataInfo.GetRequestEndDate(), hasAddCode);
		 SetHistoryData(hqStream, hisDataInfo);
    }
	
	// Under this instance's lock, which SecurityChartView also takes to read the series.
	public synchronized void SetHistoryData(InputStream hisData, HisDataInfo hisInfo)
    {
        // Every exception is printed and swallowed, so callers get no error signal. hisInfo may
        // still be partly updated, for example with the security ID already set.
        try {
        	
			if(hisData.available() > 0)
			{
				// Rewinds the stream before the gzip wrapper is built, so decompression starts at
				// the stream's marked position and not wherever available() left it.
				hisData.reset();
				
				GZIPInputStream gunzip = new GZIPInputStream(hisData); 
				BufferedInputStream gunzipData = new BufferedInputStream(gunzip);

				/*
				 *  SecurityID长度 + SecurityID + X坐标ItemID + X坐标数组长度 + X坐标数组        
					Y坐标ItemID + Y坐标数组长度 + Y坐标数组 + Period  +  DataType + StatusNew + StatusOld 
				 */
				//获取SecurityID长度
				byte[] IntData = new byte[4];
				gunzipData.read(IntData);
				// Integers arrive least-significant byte first. Wire bytes 05 00 00 00 are
				// reversed to 00 00 00 05, which byteArrayToInt reads as 5.
				int secIDLength = byteArrayToInt(reverse(IntData));
				
				byte[] SecID = readBytes(gunzipData, secIDLength);
				hisInfo.SetSecurityID(InputStreamUtils.byteTOString(SecID));
				//获取ItemID
				List<OHLCEntity> ohlcList = new ArrayList<OHLCEntity>();
				byte[] ItemIDS = new byte[4];
				gunzipData.read(ItemIDS);
				int AItemID = byteArrayToInt(reverse(ItemIDS));
				
				//X坐标数组长度
				byte[] DataCount = new byte[4];
				gunzipData.read(DataCount);
				int ADataCount = byteArrayToInt(reverse(DataCount));
				
				//X坐标数组
				byte[] doubles = new byte[8];
				NumberFormat nf = NumberFormat.getInstance(); 
		        nf.setGroupingUsed(false);
		        String xvalue;
				// Each X value is an 8-byte double formatted without grouping separators. A result
				// exactly 8 characters long is split by doubleToDateString, e.g. 12345678 becomes
				// "1234-56-78"; any other length is kept as it stands.
				for(int index = 0; index < ADataCount; index++)
				{
					double xDate;
					readFully(gunzipData, doubles);
					xDate = byteArrayToDouble(doubles);
					xvalue =doubleToDateString(nf.format(xDate));
					
					// Open, high, low and close start at 0; the Y pass below fills close at the
					// same index.
					ohlcList.add(new OHLCEntity(0, 0, 0, 0,xDate,xvalue));
				}
				
				//Y坐标ItemID + Y坐标数组长度
				byte[] ItemID2S = new byte[4];
				gunzipData.read(ItemID2S);
				int AItemID2 = byteArrayToInt(reverse(ItemID2S));
				
				byte[] DataCount2 = new byte[4];
				gunzipData.read(DataCount2);
				int ADataCount2 = byteArrayToInt(reverse(DataCount2));
				
				//Y坐标数组
				byte[] double2s = new byte[8];
				// Y values are matched to X entities by position. If there are more Y values than
				// X values, get throws, the generic catch swallows it, and setOHLCData is never
				// reached. minPrice and maxPrice are folded into whatever values hisInfo already
				// held, so they widen across calls unless reset elsewhere.
				for(int index = 0; index < ADataCount2; index++)
				{
					double yvalue;
					gunzipData.read(double2s);
				    yvalue = byteArrayToDouble(double2s);
				    nf.format(yvalue);
				    ohlcList.get(index).setClose(yvalue);
				    hisInfo.minPrice = hisInfo.minPrice<yvalue?hisInfo.minPrice:yvalue;
				    hisInfo.maxPrice = hisInfo.maxPrice>yvalue?hisInfo.maxPrice:yvalue;
				}
				// The list is attached only after every Y value has been read.
				hisInfo.setOHLCData(ohlcList);
				
				byte[] Periods = new byte[4];
				gunzipData.read(Periods);
				int APeriod = byteArrayToInt(reverse(Periods));
				
				byte[] DataTypes = new byte[4];
				gunzipData.read(DataTypes);
				int ADataType = byteArrayToInt(reverse(DataTypes));

				byte[] StatusNews = new byte[4];
				gunzipData.read(StatusNews);
                int AStatusNew = byteArrayToInt(reverse(StatusNews));
				
				byte[] StatusOlds = new byte[4];
				gunzipData.read(StatusOlds);
				int AStatusOld = byteArrayToInt(reverse(StatusOlds));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	public void RequestRealData(RealDataInfo realDataInfo)
    {
    	InputStream hqStream = mAppContext.GetHQDataQueue("real", realDataInfo.GetSecurityID(), "2", String.valueOf(mAppContext.getContextInfo().getInternalUserID()), "1,184,229,230,234,235,236,238,239,241,242,243,400,401,402,403,404,405,432,433,434,436,437,700,701,702,704,705,706,707,708,709,713,714,715,716","","",false);
    	SetRealData(hqStream, realDataInfo);
    }
	
	/**
	 * Unlike SetHistoryData this method is not synchronized. Exceptions are likewise printed and
	 * swallowed, so realDataInfo may hold only the index values set before a failure.
	 */
	public void SetRealData(InputStream realData, RealDataInfo realDataInfo)
    {
		try {
			if(realData.available() > 0)
			{
				realData.reset();
				GZIPInputStream gunzip = new GZIPInputStream(realData); 
				BufferedInputStream gunzipData = new BufferedInputStream(gunzip);
				
				/*
				 *  1   SecurityID长度    4Byte
					2   SecurityID         nByte
					3   X坐标ItemID        4Byte
					4   X坐标数组长度      4Byte
					5   X坐标数组          nbyte
					6   Y坐标ItemID        4Byte
					7   Y坐标数组长度      4Byte
					8   Y坐标数组          nbyte
					9   Z1坐标ItemID       4Byte
					10  Z1坐标数组长度     4Byte
					11  Z1坐标数组         Stringarray
					12  周期              4Byte
					13  数据类型           4Byte
					14  StatusNew        4Byte
					15  StatusOld        4Byte
					16  其他内容长度		 4Byte
					17  其他内容			nByte
					18  Item组个数		 4Byte
					19  Item组			ItemID数组
					20  数值个数			 4Byte
					21  数值组				
				 */
				//获取SecurityID长度
				byte[] IntData = new byte[4];
				gunzipData.read(IntData);
				int textLength = byteArrayToInt(reverse(IntData));
				
				byte[] SecID = readBytes(gunzipData, textLength);
				String sec = InputStreamUtils.byteTOString(SecID);
				
				//获取ItemID
				List<OHLCEntity> ohlcList = new ArrayList<OHLCEntity>();
				byte[] ItemIDS = new byte[4];
				gunzipData.read(ItemIDS);
				int AItemID = byteArrayToInt(reverse(ItemIDS));
				
				//X坐标数组长度
				byte[] DataCount = new byte[4];
				gunzipData.read(DataCount);
				int ADataCount = byteArrayToInt(reverse(DataCount));
				
				//X坐标数组
				byte[] doubles = new byte[8];
				NumberFormat nf = NumberFormat.getInstance(); 
		        nf.setGroupingUsed(false);
		        String xvalue;
				for(int index = 0; index < ADataCount; index++)
				{
					double xDate;
					readFully(gunzipData, doubles);
					xDate = byteArrayToDouble(doubles);
					// Unlike the history path, X values are kept as plain formatted numbers, with
					// no date reshaping.
					xvalue =nf.format(xDate);
					
					ohlcList.add(new OHLCEntity(0, 0, 0, 0,xDate,xvalue));
				}
				
				//Y坐标ItemID + Y坐标数组长度
				byte[] ItemID2S = new byte[4];
				gunzipData.read(ItemID2S);
				int AItemID2 = byteArrayToInt(reverse(ItemID2S));
				
				byte[] DataCount2 = new byte[4];
				gunzipData.read(DataCount2);
				int ADataCount2 = byteArrayToInt(reverse(DataCount2));
				
				//Y坐标数组
				byte[] double2s = new byte[8];
				for(int index = 0; index < ADataCount2; index++)
				{
					double yvalue;
					gunzipData.read(double2s);
				    yvalue = byteArrayToDouble(double2s);
					
				    nf.format(yvalue);
				    
				    // Only close is set here; this path tracks no minimum or maximum.
				    ohlcList.get(index).setClose(yvalue);
				}
				
				byte[] ItemID3S = new byte[4];
				gunzipData.read(ItemID3S);
				int AItemID3 = byteArrayToInt(reverse(ItemID3S));
				
				byte[] DataCount3 = new byte[4];
				gunzipData.read(DataCount3);
				int ADataCount3 = byteArrayToInt(reverse(DataCount3));
				
		        String description;

				// Each Z1 entry is a fixed 40-byte text block, attached as the description of the
				// entity at the same index.
				byte[] textItem = new byte[40];
				for(int index = 0; index < ADataCount3; index++)
				{
					gunzipData.read(textItem);
				    description = InputStreamUtils.byteTOString(textItem);
				    ohlcList.get(index).setDesc(description);
				    
				}

				byte[] Periods = new byte[4];
				gunzipData.read(Periods);
				int APeriod = byteArrayToInt(reverse(Periods));
				
				byte[] DataTypes = new byte[4];
				gunzipData.read(DataTypes);
				int ADataType = byteArrayToInt(reverse(DataTypes));

				byte[] StatusNews = new byte[4];
				gunzipData.read(StatusNews);
                int AStatusNew = byteArrayToInt(reverse(StatusNews));
				
				byte[] StatusOlds = new byte[4];
				gunzipData.read(StatusOlds);
				int AStatusOld = byteArrayToInt(reverse(StatusOlds));
				
				// 其他内容,item个数,Item
				gunzipData.read(IntData);
				textLength = byteArrayToInt(reverse(IntData));
				
				byte[] ItemText = readBytes(gunzipData, textLength);
				String txt = InputStreamUtils.byteTOString(ItemText);
				
				// Item IDs become keys in arrival order; the value section that follows is matched
				// to them by position.
				List<KeyValueInfo> IndexDatas = new ArrayList<KeyValueInfo>();
				gunzipData.read(DataCount);
				ADataCount = byteArrayToInt(reverse(DataCount));
				for(int index = 0; index < ADataCount; index++){
					readFully(gunzipData, ItemIDS);
					AItemID = byteArrayToInt(reverse(ItemIDS));
					IndexDatas.add(new KeyValueInfo(String.valueOf(AItemID), null));
				}
				
				// 888.888 后跟40字节文本，777.777 后跟长度加文本，其他为数值本身
				gunzipData.read(DataCount);
				ADataCount = byteArrayToInt(reverse(DataCount));
				// A value that equals 888.888 or 777.777 exactly switches to text. The 40-byte
				// form is decoded as GB2312 and the length-prefixed form with byteTOString, and
				// single quotes are removed from both. If there are more values than keys, get
				// throws and the loop ends in the catch.
				for(int index = 0; index < ADataCount; index++){
					gunzipData.read(doubles);
					Double value = byteArrayToDouble(doubles);
					
					if(value == 888.888){
						gunzipData.read(textItem);
						String text = InputStreamUtils.byteToString(textItem, "GB2312");
						text = text.replace("'", "");
						realDataInfo.SetIndexDatas(IndexDatas.get(index).getKey(), text);
					}else if(value == 777.777){
						gunzipData.read(IntData);
						textLength = byteArrayToInt(reverse(IntData));
						
						byte[] textBytes = readBytes(gunzipData, textLength);
						String text = InputStreamUtils.byteTOString(textBytes);
						text = text.replace("'", "");
						realDataInfo.SetIndexDatas(IndexDatas.get(index).getKey(), text);
					}else{
						realDataInfo.SetIndexDatas(IndexDatas.get(index).getKey(), value);
					}				
					
				    
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The stream holds a count followed by that many entries, each a length-prefixed code and then
	 * a length-prefixed sector ID. A repeated code overwrites its earlier sector, so the last
	 * entry wins. Failures are printed and leave whatever entries were already stored.
	 */
	public static void RequestSectorData()
    {
	    try {
	    	InputStream sectorStream = mAppContext.GetHQSectorData();
			if(sectorStream.available() > 0)
			{
				sectorStream.reset();
				GZIPInputStream gunzip = new GZIPInputStream(sectorStream); 
				BufferedInputStream gunzipData = new BufferedInputStream(gunzip);
				
				/*
				  任意长度数组，共N项
				 */
				  
				//获取数据长度
				byte[] DataCount = new byte[4];
				gunzipData.read(DataCount);
				int ADataCount = byteArrayToInt(reverse(DataCount));
				
				byte[] ints = new byte[4];
				for(int index = 0; index < ADataCount; index++)
				{
				    //每项格式
				    //BetaCode长度 + BetaCode + SectorID长度 +  SectorID 
					//获取BetaCode长度
					readFully(gunzipData, ints);
					int betaCodeLength = byteArrayToInt(reverse(ints));
					
					//读取BetaCode
					byte[] betaCodeBytes = readBytes(gunzipData, betaCodeLength);
					String BetaCode = InputStreamUtils.byteTOString(betaCodeBytes);
					
					//获取SectorID长度
					readFully(gunzipData, ints);
					int sectorLength = byteArrayToInt(reverse(ints));
					
					//读取SectorID
					byte[] sector = readBytes(gunzipData, sectorLength);
					String SectorID = InputStreamUtils.byteTOString(sector);
					//存储到变量
					mSectorDetail.put(BetaCode, SectorID);
				}
			}	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * True once at least one sector entry has been loaded.
	 */
	public static boolean HasSectorData(){
		return !mSectorDetail.isEmpty();
	}
	
	/**
	 * Loads sectors only while the table is empty, so a load that stores nothing is retried on
	 * every call. Because Hashtable rejects null keys, a null BetaCode throws.
	 */
	public static boolean IsMoneyFund(String BetaCode){
		if(mSectorDetail.isEmpty()){
			RequestSectorData();
		}
		
		if(mSectorDetail!= null && mSectorDetail.containsKey(BetaCode)){
			    String sectorID = mSectorDetail.get(BetaCode);
    			// indexOf(...) == 0 is a prefix test, so "20107xx" matches but "120107" does not.
    			if(!sectorID.isEmpty() && (sectorID.indexOf("20107") == 0 || sectorID.indexOf("50105") == 0 || sectorID.indexOf("40105") == 0)){
    				return true;
    			}
			}
		
		return false;
	}
	
	/**
	 * Only 8-character strings are reshaped, as the first 4, next 2 and last 2 characters joined
	 * by dashes.
	 */
	private String doubleToDateString(String value){
		String result = value;
		if(value.length() != 8){
			return result;
		}else{
			result = value.substring(0, 4) +"-"+value.substring(4, 6)+"-"+value.substring(6, 8);
		}
		return result;
	}
	/**
	 * Combines the first four bytes big-endian, e.g. 00 00 01 02 gives 258. Callers reverse the
	 * wire bytes first, which makes the wire order little-endian.
	 */
	private static int byteArrayToInt(byte[] b) {     
	        int mask = 0xff;  
	        int temp = 0;  
	        int n = 0;  
	        for (int i = 0; i < 4; i++) {  
	            n <<= 8;  
	            temp = b[i] & mask;  
	            n |= temp;  
	        }  
	        return n;  
	}  
	
	/**
	 * Byte i is shifted left by 8*i bits, so b[0] is least significant. The 8 bytes are read as a
	 * little-endian IEEE 754 double and need no reverse.
	 */
	private static double byteArrayToDouble(byte[] b) {       
        long l = 0;  
        for (int i = 0; i < 64; i += 8) {  
            l |= (long) (b[i/8] & 0xff) << i;  
        }  
        return Double.longBitsToDouble(l);
        
	}  

    /**
     * A single read may return fewer bytes than asked for, so it loops until the buffer is full,
     * and throws EOFException if the stream ends first.
     */
    private static void readFully(InputStream in, byte[] b) throws IOException {
    	int off = 0;
    	while (off < b.length) {
    		int n = in.read(b, off, b.length - off);
    		if (n < 0) {
    			throw new EOFException();
    		}
    		off += n;
    	}
    }

    /**
     * Negative lengths are rejected. Reading in 8192-byte chunks means a large declared length is
     * not allocated up front, e.g. 10000 is read as 8192 and then 1808 bytes. EOFException signals
     * a short stream.
     */
    private static byte[] readBytes(InputStream in, int length) throws IOException {
    	if (length < 0) {
    		throw new IOException("invalid length: " + length);
    	}
    	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
    	byte[] buf = new byte[8192];
    	int remaining = length;
    	while (remaining > 0) {
    		int n = in.read(buf, 0, Math.min(buf.length, remaining));
    		if (n < 0) {
    			throw new EOFException();
    		}
    		out.write(buf, 0, n);
    		remaining -= n;
    	}
    	return out.toByteArray();
    }

    /**
     * Returns a new reversed array and leaves the input unchanged, so scratch buffers can be
     * reused safely.
     */
    private static byte[] reverse (byte[] b){
    	byte[] temp = new byte[b.length];
    	for(int i=0; i<b.length; i++){
    		temp[i] = b[b.length-1-i];
    	}
    	return temp;
    }
}
