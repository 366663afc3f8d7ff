/*
 * Reads and writes named settings kept as rows of a config table; each row is found by its name
 * column and keeps its value in one of four typed columns: i for integers, s for strings, d for
 * decimals and t for timestamps. The public static fields are the keys, each holding its own field
 * name as text, so callers write Config.getS(Config.emailHost). Getters read the first matching
 * row and, when none exists, log the name and return a fallback for that type. Setters first call
 * exist and only update a row that is already there, so no setting is ever created here.
 */
package org.beldatec.common;

import java.math.BigDecimal;
import java.sql.Timestamp;

import database.DBUtil;
import util.RecordList;
import util.Tools;

public class Config
{
  /**
   * Each key's value is its own field name, assigned in the static block below; the string, not
   * the field name, must match the name stored in the table.
   */
  public static String adminPwd;
  public static String churchName;
  public static String lang;
  public static String memberIdFormat;
  public static String memberIdCheckDigit;
  public static String displayNameFormat;
  public static String displayNameShortFormat;
  public static String venueStartTime;
  public static String venueEndTime;
  public static String venueRequestMaxDate;
  public static String venueRequestWalkInPeriod;
  public static String venueRequestDefaultApproved;
  public static String venueRequestEmail;
  public static String companyName;
  public static String receiptIdFormat;
  public static String receiptEmail;
  public static String receiptRequireReceipt;
  public static String receiptPrintoutStatement;
  public static String offeringPrintoutStatement;
  public static String voucherIdFormat;
  public static String startAcPeriod;
  public static String currencyCode;
  public static String enableEmail;
  public static String emailHost;
  public static String emailPort;
  public static String emailEncryption;
  public static String emailUser;
  public static String emailPwd;
  public static String adminEmail;
  public static String dbVersion;
  public static String dbFix;
  public static String dbUpdateDate;
  public static String uid;
  public static String autoCheckUpdate;
  public static String receiptAllowModify;
  public static String voucherAllowModify;
  public static String voucherSignTitle;
  
  static 
  {
    adminPwd = "adminPwd";
    churchName = "churchName";
    lang = "lang";
    memberIdFormat = "memberIdFormat";
    memberIdCheckDigit = "memberIdCheckDigit";
    displayNameFormat = "displayNameFormat";
    displayNameShortFormat = "displayNameShortFormat";
    venueStartTime = "venueStartTime";
    venueEndTime = "venueEndTime";
    venueRequestMaxDate = "venueRequestMaxDate";
    venueRequestWalkInPeriod = "venueRequestWalkInPeriod";
    venueRequestDefaultApproved = "venueRequestDefaultApproved";
    venueRequestEmail = "venueRequestEmail";
    companyName = "companyName";
    receiptIdFormat = "receiptIdFormat";
    receiptEmail = "receiptEmail";
    receiptRequireReceipt = "receiptRequireReceipt";
    receiptPrintoutStatement = "receiptPrintoutStatement";
    offeringPrintoutStatement = "offeringPrintoutStatement";
    voucherIdFormat = "voucherIdFormat";
    startAcPeriod = "startAcPeriod";
    currencyCode = "currencyCode";
    enableEmail = "enableEmail";
    emailHost = "emailHost";
    emailPort = "emailPort";
    emailEncryption = "emailEncryption";
    emailUser = "emailUser";
    emailPwd = "emailPwd";
    adminEmail = "adminEmail";
    dbVersion = "dbVersion";
    dbFix = "dbFix";
    dbUpdateDate = "dbUpdateDate";
    uid = "uid";
    autoCheckUpdate = "autoCheckUpdate";
    receiptAllowModify = "receiptAllowModify";
    voucherAllowModify = "voucherAllowModify";
    voucherSignTitle = "voucherSignTitle";
  }
  
  public Config()
  {
  }
  
  /**
   * Reads the i column of the first row with this name. A missing row is logged and yields
   * Constants.NULLNUM (-1), so a stored -1 and an absent setting look the same to the caller.
   */
  public static int getI(String pConfigName)
  {
  	String sql = "select i from config where name=?";
    RecordList rl = DBUtil.run(sql,pConfigName);
    
    if(!rl.isEmpty())
    {  
    	return rl.getI("i",0);
    }
    else
    {
      Tools.writeError("Config: no config name: " + pConfigName);
    	return Constants.NULLNUM;
    }
  }

  /**
   * A missing setting yields an empty string rather than null, so callers can call equals or
   * isEmpty on the result directly, as Mailer does.
   */
  public static String getS(String pConfigName)
  {
  	String sql = "select s from config where name=?";
    RecordList rl = DBUtil.run(sql,pConfigName);
    
    if(!rl.isEmpty())
    {  
      return rl.getS("s",0);
    }
    else
    {
      Tools.writeError("Config: no config name: " + pConfigName);
      return "";
    }
  }

  /**
   * A missing setting returns -1.0, which is Constants.NULLNUM widened to double.
   */
  public static double getD(String pConfigName)
  {
  	String sql = "select d from config where name=?";
    RecordList rl = DBUtil.run(sql,pConfigName);
    
    if(!rl.isEmpty())
    {  
      return rl.getD("d",0);
    }
    else
    {
      Tools.writeError("Config: no config name: " + pConfigName);
    	return Constants.NULLNUM;
    }
  }

  /**
   * Unlike the other getters, a missing setting returns null, which callers must check before
   * using the value.
   */
  public static Timestamp getT(String pConfigName)
  {
  	String sql = "select t from config where name=?";
    RecordList rl = DBUtil.run(sql,pConfigName);
    
    if(!rl.isEmpty())
    {  
      return rl.getT("t",0);
    }
    else
    {
      Tools.writeError("Config: no config name: " + pConfigName);
      return null; 
    }  
  }
  
  /**
   * Like the other setters, this writes only into an existing row: when exist finds no row with
   * this name, nothing happens and no error is logged.
   */
  public static void setI(String name, int val)
  {
    String sql = "update config set i=? where name=?";
    
    if(Config.exist(name))
      DBUtil.run(sql,new Object[]{val,name});
  }
  
  public static void setS(String name, String val)
  {
    String sql = "update config set s=? where name=?";
    
    if(Config.exist(name))
      DBUtil.run(sql,new Object[]{val,name});
  }
  
  public static void setD(String name, double val)
  {
    String sql = "update config set d=? where name=?";
    
    // The double goes in as new BigDecimal(val), which keeps its exact binary value; for example
    // 0.1 arrives as 0.1000000000000000055511151231257827021181583404541015625.
    if(Config.exist(name))
      DBUtil.run(sql,new Object[]{new BigDecimal(val),name});
  }
  
  public static void setT(String name, Timestamp val)
  {
    String sql = "update config set t=? where name=?";
    
    if(Config.exist(name))
      DBUtil.run(sql,new Object[]{val,name});
  }
  
  /**
   * Check if config variable already exists
   * return - true if variable already exists; false if no such variable
   */
  public static boolean exist(String name)
  {
    // Any row with this name counts, whatever its typed columns hold, so a row with null values
    // still makes exist true and lets the setters update it.
    String sql = "select * from config where name=?";
    RecordList rl = DBUtil.run(sql,name);
    
    return !rl.isEmpty();
  }
}
