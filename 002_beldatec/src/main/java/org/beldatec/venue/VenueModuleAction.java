/*
 * Handles the venue booking module: process dispatches on the op string, reads form values through
 * a MemberSessionBean kept in the session, and sets g_Redirect_url to the next page. A request
 * being edited lives in the bean as indexed keys r_vnre_seqN, r_vne_seqN and r_vne_qtyN, with
 * r_item_index holding the last index (-1 when empty). initRequest fills these keys from a stored
 * request or from defaults, and delItem shifts them down. A save validates overlaps and walk-in
 * periods, then inserts or updates the request and calls sendEmail.
 */
package org.beldatec.venue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.beldatec.common.Config;
import org.beldatec.common.Mailer;
import system.Lang;
import system.MasterCode;
import org.beldatec.common.MenuItem;
import util.RecordList;
import system.SystemCode;
import util.TimeUtil;
import util.Tools;
import org.beldatec.controller.ActionBase;
import member.Member;
import member.MemberGroup;
import org.beldatec.member.MemberSessionBean;

/**
 * 場地預定模組的 Action
 */
public class VenueModuleAction extends ActionBase {
	
	/**
	 * 處理 op 並執行程序
	 * 
	 * @param request : HttpServletRequest
	 * @param op : operation
	 */
	@Override
	public void process(HttpServletRequest request, String op) {
		//設定會員資料和 Session 的屬性
		HttpSession session = request.getSession(true);
		// A missing bean is replaced by a new one, but only the login branch stores the bean in
		// the session.
		MemberSessionBean msbean = (MemberSessionBean)session.getAttribute(MemberSessionBean.BEAN_NAME);
		if (msbean == null)
			msbean = new MemberSessionBean();
		// The submitted request values are applied to the bean before the branch, so each op reads
		// them through the bean.
		msbean.setData(request);
		
		if (op.equals("login")) {
			//檢查登入者資料
			if (Member.isPasswordValid(msbean.getSData("login_id"), msbean.getSData("password"))) {
				// The order matters: initData clears the bean's data and sets defaults, and only
				// then is the bean stored under BEAN_NAME.
				msbean.initLogin();
				msbean.setModule(MenuItem.MODULE__VENUE);
				initData(msbean, request);
				session.setAttribute(MemberSessionBean.BEAN_NAME, msbean);
				
				g_Redirect_url = MenuItem.VENUE__REQUEST_LIST.getPage();
			} else {
				//失敗時，重新執行 login
				g_Redirect_url = new StringBuilder(MenuItem.VENUE__LOGIN.getPage())
					                  .append("?login_id=").append(java.net.URLEncoder.encode(msbean.getSData("login_id"), java.nio.charset.StandardCharsets.UTF_8)).toString();
			}

		//登入後的功能
		} else if (op.equals("request_list.read")) {
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST_LIST.getPage();

		//模組內登入後的功能
		} else if (op.equals("request.init")) {
			initRequest(msbean, -1);
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();

		} else if (op.equals("request.read")) {
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();

		} else if (op.equals("request.refreshEquipmentsMaxAvailQty")) {
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();

		} else if (op.equals("request.changeVenue")) {
			msbean.setData("r_overlap_msg", "");
			// The loop walks from the last index down because delItem shifts later items forward.
			// With items 0..2 where 0 and 1 belong to the old venue, i=2 is kept and deleting i=1
			// moves it to 1. Deleting i=0 then moves that kept item to 0. Walking upward would
			// skip each shifted item.
			int idx = msbean.getIData("r_item_index");
			for (int i=idx; i>=0; i--) {
				int vne_seq = msbean.getIData("r_vne_seq" + i);
				RecordList eq = VenueEquipment.getEquipment(vne_seq);
				//刪除屬於原場地的設備, 保留不屬於特定場地的設備
				if (eq.getI(VenueEquipment.VENUE_SEQ, 0) != Venue.FREE_EQUIPMENT_SEQ) {
					delItem(msbean, i);
				}
			}			
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();

		} else if (op.equals("request.addItem")) {
			int idx = msbean.getIData("r_item_index");
			// The new item goes after the last one, so with r_item_index -1 it lands at index 0. A
			// vnre_seq of -1 means no saved request-equipment row yet, and the quantity starts at
			// 0.
			idx++;
			msbean.setData("r_item_index", idx);
			msbean.setData("r_vnre_seq" + idx, -1);
			msbean.setData("r_vne_seq" + idx, msbean.getIData("r_vne_seq"));
			msbean.setData("r_vne_qty" + idx, 0);
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();

		} else if (op.equals("request.delItem")) {
			int del_idx = msbean.getIData("r_item_del");
			delItem(msbean, del_idx);
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();

		} else if (op.equals("request.update")) {			
			// Both timestamps use r_start_date, so start and end always fall on the same day.
			Timestamp startDate = TimeUtil.getDateByString(msbean.getSData("r_start_date"),
					                    new StringBuilder(msbean.getSData("r_start_hour")).append(":").append(msbean.getSData("r_start_minute")).toString());
			Timestamp endDate = TimeUtil.getDateByString(msbean.getSData("r_start_date"),
                    								new StringBuilder(msbean.getSData("r_end_hour")).append(":").append(msbean.getSData("r_end_minute")).toString());
			
			String msg = "";
			//若是不允許重疊的場地，不可使用與其他申請案相同時間的場地
			Venue venue = new Venue(msbean.getIData("r_venue_seq"));
			// Venues whose overlap flag is YN__N check for conflicting requests; other venues skip
			// this check.
			if (venue.getOverlap().equals(SystemCode.YN__N)) {
				//是否已被預約
				RecordList overlaps = VenueRequest.getOverlappedRequests(msbean.getIData("r_venue_request_seq"),
								msbean.getIData("r_venue_seq"), startDate, endDate);
		
				//若有時間重疊的申請案，顯示錯誤訊息
				if (!overlaps.isEmpty()) {
					msg = Lang.set("<br/>場地已被下面的申請所使用:<br/>");
					for(int i=0;i<overlaps.size();i++) {
						overlaps.setCurrentRow(i);
						// Purpose and display name have & and < escaped because the message is
						// HTML rendered on the page.
						msg += new StringBuilder(TimeUtil.getStringByTime(overlaps.getT("start_time"))).append("-")
										.append(TimeUtil.getStringByTime(overlaps.getT("end_time"))).append(" ")
										.append(overlaps.getS("purpose").replace("&", "&amp;").replace("<", "&lt;")).append(" ")
										.append(overlaps.getI("user_num")).append(Lang.set("人")).append(" ")
										.append(overlaps.getS("display_name").replace("&", "&amp;").replace("<", "&lt;")).append("<br/>")
									   .toString();
					}
					msbean.setData("r_overlap_msg", new StringBuilder("<span class=\"LV_invalid\">").append(msg).append("</span>").toString());
				} else {
					msbean.setData("r_overlap_msg", "");
				}
			}

			//若為當日申請且開始時間落在 walk-in 時段內，不接受預約
			//[0:星期天 ~ 6:星期六],開放開始時間(時),開放開始時間(分),開放結束時間(時),開放結束時間(分)
			if (!Config.getS(Config.venueRequestWalkInPeriod).trim().equals("")) {
				// Each config line reads "weekday,startHour,startMin,endHour,endMin", with weekday
				// 0 for Sunday through 6 for Saturday.
				String[] walkInPeriods = Config.getS(Config.venueRequestWalkInPeriod).split("\n");
				for (String period: walkInPeriods) {
					//處理開放時間的參數
					String[] p = period.split(",");
					int weekDay = Integer.valueOf(p[0]);
					int startHour = Integer.valueOf(p[1]);
					int startMin = Integer.valueOf(p[2]);
					int endHour = Integer.valueOf(p[3]);
					int endMin = Integer.valueOf(p[4]);
					
					//設定開始日期
					Calendar cal = Calendar.getInstance();
					cal.setTime(startDate);
					//以當日的分鐘數比較時段
					int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

					// Calendar numbers Sunday as 1, so subtracting 1 matches the config's 0-based
					// weekday. The block applies only when the requested date is today.
					if (TimeUtil.getDateByString(msbean.getSData("r_start_date")).equals(TimeUtil.getCurrentDate()) &&
							cal.get(Calendar.DAY_OF_WEEK)-1 == weekDay
				    &&  minuteOfDay >= startHour * 60 + startMin && minuteOfDay <= endHour * 60 + endMin
					) {
						// A non-empty msg blocks the save below, and this message replaces any
						// overlap message already set.
						msg = Lang.set("<br/>此段時間內無即日場地預約，請聯絡場地負責人<br/>");
						msbean.setData("r_overlap_msg", new StringBuilder("<span class=\"LV_invalid\">").append(msg).append("</span>").toString());
					}
				}
			}
			
			//若沒有錯誤訊息，進行申請資料的存檔
			if (msg.equals("")) {
				//處理場地設備參數
				RecordList equipments = new RecordList(new String[]{VenueRequestEquipment.VENUE_REQUEST_EQUIPMENT_SEQ,
															VenueRequestEquipment.VENUE_EQUIPMENT_SEQ,
															VenueRequestEquipment.QTY
				});
				
				// Indices run from 0 through r_item_index inclusive, so -1 yields an empty
				// equipment list.
				for (int i=0;i<msbean.getIData("r_item_index")+1;i++) {
					int vnre_seq = msbean.getIData("r_vnre_seq" + i);
					int vne_seq = msbean.getIData("r_vne_seq" + i);
					// The quantity string is parsed as a Double, so a non-numeric value throws
					// NumberFormatException.
					BigDecimal qty = BigDecimal.valueOf(Double.valueOf(msbean.getSData("r_vne_qty" + i)));
					equipments.addItem(new Object[]{vnre_seq, vne_seq, qty});
				}
				
				//是否自動批准開放申請
				String status = VenueRequest.STATUS__WA;
				// A new or updated request starts as STATUS__WA unless the
				// venueRequestDefaultApproved config is YN__Y, in which case it is saved as
				// STATUS__AP.
				if (Config.getS(Config.venueRequestDefaultApproved).equals(SystemCode.YN__Y))
					status = VenueRequest.STATUS__AP;
				
				int venue_request_seq = -1;

				// r_is_update is set to "true" by request_record.updateRequest; any other value
				// inserts a new request.
				if (msbean.getSData("r_is_update").equals("true")) {
					//更新場地申請資料, 並存入 seq
					venue_request_seq = VenueRequest.update(msbean.getIData("r_venue_request_seq"),
													msbean.getIData("r_venue_seq"),
													status,
													msbean.getMember_seq(),
													TimeUtil.getCurrentTimestamp(),
													startDate,
													endDate,
													msbean.getIData("r_member_group_seq"),
													msbean.getSData("r_purpose"),
													msbean.getSData("r_remark"),
													msbean.getIData("r_user_num"),
													equipments);
				} else {
					//場地申請資料存檔, 並存入 seq
					venue_request_seq = VenueRequest.insert(msbean.getIData("r_venue_seq"),
													status,
													msbean.getMember_seq(),
													TimeUtil.getCurrentTimestamp(),
													startDate,
													endDate,
													msbean.getIData("r_member_group_seq"),
													msbean.getSData("r_purpose"),
													msbean.getSData("r_remark"),
													msbean.getIData("r_user_num"),
													equipments);
				}
				// Mail is sent for the seq returned by the save, and then the form keys are reset
				// to a blank request.
				sendEmail(venue_request_seq);				
				g_Redirect_url = MenuItem.VENUE__UPDATE_MSG.getPage();
				initRequest(msbean, -1);
			} else { //有錯誤訊息
				//執行程序
				g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
			}
			
		} else if (op.equals("request_record.read")) {
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST_RECORD.getPage();

		} else if (op.equals("request_record.readRequest")) {
			initRequest(msbean, msbean.getIData("rr_op_vr_seq"));
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
			
		} else if (op.equals("request_record.updateRequest")) {
			initRequest(msbean, msbean.getIData("rr_op_vr_seq"));
			// The flag makes the next request.update call VenueRequest.update instead of insert.
			msbean.setData("r_is_update", "true");
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
			
		} else if (op.equals("request_record.copyRequest")) {
			// The stored request's data is loaded, and resetting r_venue_request_seq to -1 treats
			// it as a new request.
			initRequest(msbean, msbean.getIData("rr_op_vr_seq"));
			//初始化場地申請的 seq
			msbean.setData("r_venue_request_seq", -1);
			//執行程序
			g_Redirect_url = MenuItem.VENUE__REQUEST.getPage();
			
		} else if (op.equals("request_record.cancelRequest")) {
			//只可取消本會員的申請
			if (new VenueRequest(msbean.getIData("rr_op_vr_seq")).getMember_seq() != msbean.getMember_seq()) {
				// A member may cancel only a request whose member_seq matches their own; otherwise
				// the page returns to the record list unchanged.
				g_Redirect_url = MenuItem.VENUE__REQUEST_RECORD.getPage();
				return;
			}
			VenueRequest.cancel(msbean.getIData("rr_op_vr_seq"));
			// The notification mail is sent after the cancel, so it reflects the request's status
			// once cancelled.
			sendEmail(msbean.getIData("rr_op_vr_seq"));
			
			//初始化場地申請的 seq
			msbean.setData("r_venue_request_seq", -1);
			g_Redirect_url = MenuItem.VENUE__UPDATE_MSG.getPage();
		}
	}
	
	/**
	 * 場地預定模組會員資料庫的初始值
	 *
	 * @param msbean	: MemberSessionBean
	 */
	private void initData(MemberSessionBean msbean, HttpServletRequest request) {
		// clearData runs first so that no data from before this login survives. The list then
		// spans today to 30 days ahead, and the records view spans 180 days back to 180 days
		// ahead.
		msbean.clearData();
		
		msbean.setData("rl_venue_seq", -1);
		msbean.setData("rl_start_date", TimeUtil.getStringByDate(TimeUtil.getCurrentDate()));
		msbean.setData("rl_end_date", TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), 30)));

		msbean.setData("rr_venue_seq", -1);
		msbean.setData("rr_start_date", TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), -180)));
		msbean.setData("rr_end_date", TimeUtil.getStringByDate(TimeUtil.adjustDate(TimeUtil.getCurrentDate(), 180)));
		
		initRequest(msbean, -1);
	}
	
	/**
	 * 場地申請的會員資料庫的初始值
	 * 
	 * @param msbean	: MemberSessionBean
	 * @param vr_seq : 場地申請的序號, 若為 (-1) 代表初始值
	 */
	private void initRequest(MemberSessionBean msbean, int vr_seq) {
		VenueRequest vr = new VenueRequest(vr_seq);
		msbean.setData("r_venue_request_seq", vr_seq);
		msbean.setData("r_venue_seq", vr.getVenue_seq());
		msbean.setData("r_member_group_seq", vr.getMember_group_seq());
		msbean.setData("r_user_num", vr.getUser_num());
		msbean.setData("r_purpose", vr.getPurpose());
		msbean.setData("r_overlap_msg", "");
		
		// For a stored request, start and end times are split into hour and minute keys.
		// r_item_index becomes the item count minus 1.
		if (vr_seq != -1) { //is not initial value
			msbean.setData("r_start_date", TimeUtil.getStringByDate(vr.getStart_time()));
			msbean.setData("r_start_hour", TimeUtil.getHour(vr.getStart_time()));
			msbean.setData("r_start_minute", TimeUtil.getMinute(vr.getStart_time()));
			msbean.setData("r_end_hour", TimeUtil.getHour(vr.getEnd_time()));
			msbean.setData("r_end_minute", TimeUtil.getMinute(vr.getEnd_time()));
			//load場地申請的設備
			VenueRequestEquipment vre = new VenueRequestEquipment(vr_seq);
			msbean.setData("r_item_index", vre.getItems().size() - 1);
			msbean.setData("r_remark", vr.getRemark());
			RecordList vres = vre.getItems();
			for (int i=0;i<vres.size();i++) {
				vres.setCurrentRow(i);
				msbean.setData("r_vnre_seq"+i, vres.getI(VenueRequestEquipment.VENUE_REQUEST_EQUIPMENT_SEQ));
				msbean.setData("r_vne_seq"+i, vres.getI(VenueRequestEquipment.VENUE_EQUIPMENT_SEQ));
				msbean.setData("r_vne_qty"+i, vres.getD(VenueRequestEquipment.QTY));
			}
		} else {
			// A blank request starts today, with both its start and end set to the configured
			// venueStartTime.
			Timestamp venueStartTime = Config.getT(Config.venueStartTime);
			msbean.setData("r_start_date", TimeUtil.getStringByDate(TimeUtil.getCurrentDate()));
			msbean.setData("r_start_hour", TimeUtil.getHour(venueStartTime));
			msbean.setData("r_start_minute", TimeUtil.getMinute(venueStartTime));
			msbean.setData("r_end_hour", TimeUtil.getHour(venueStartTime));
			msbean.setData("r_end_minute", TimeUtil.getMinute(venueStartTime));
			msbean.setData("r_remark", "");
			msbean.setData("r_item_index", -1);
		}
	}
	
	/**
	 * 刪除場地申請項目
	 * @param msbean : 會員資料庫
	 * @param del_idx : 刪除項目索引值
	 */
	private void delItem(MemberSessionBean msbean, int del_idx) {
		//目前的最大索引值
		int idx = msbean.getIData("r_item_index");
		//將刪除項目之後的項目資料往前移
		for (int i=del_idx;i<idx;i++) {
			// Values are copied as strings. For example, with r_item_index 3 and del_idx 1, items
			// 2 and 3 move to 1 and 2, and the index becomes 2. The stale slot 3 then lies past
			// r_item_index, so it is ignored.
			msbean.setData("r_vnre_seq"+i, msbean.getSData("r_vnre_seq"+(i+1)));
			msbean.setData("r_vne_seq"+i, msbean.getSData("r_vne_seq"+(i+1)));
			msbean.setData("r_vne_qty"+i, msbean.getSData("r_vne_qty"+(i+1)));
		}
		//將索引值減 1
		idx--;
		msbean.setData("r_item_index", idx);
	}

	/**
	 * 信件傳送
	 * @param venue_request_seq	: 場地申請的 seq
	 */
	private void sendEmail(int venue_request_seq) {
		VenueRequest vnr = new VenueRequest(venue_request_seq);
		VenueRequestEquipment vnre = new VenueRequestEquipment(venue_request_seq);
		RecordList eqs = vnre.getItems();
		Venue venue = new Venue(vnr.getVenue_seq());
		Member member = new Member(vnr.getMember_seq());
		String eq_row = "";
		for (int j=0; j<eqs.size();j++) {
			eqs.setCurrentRow(j);
			// Each item renders as name(qty unit), with ", " between items but not after the last
			// one.
			eq_row += eqs.getS("name") + "(" + eqs.getDStr("qty") + eqs.getS("unit") + ")";
			eq_row += ( (j == (eqs.size()-1)) ? "" : ", ");
		}

		String emailBody = new StringBuilder(Lang.set("場地申請:\n"))
								.append(Lang.set("\n狀況: ")).append(Tools.getStatusName(VenueRequest.STATUS_MAP, vnr.getStatus()))
								.append(Lang.set("\n場地: ")).append(venue.getName())
								.append(Lang.set("\n使用日期: ")).append(TimeUtil.getStringByDate(vnr.getStart_time())).append("(")
								.append(TimeUtil.getWeekByDate(vnr.getStart_time())).append(")").append(" ")
								.append(TimeUtil.getStringByTime(vnr.getStart_time())).append(Lang.set(" 至 ")).append(TimeUtil.getStringByTime(vnr.getEnd_time()))
								.append(Lang.set("\n使用群組: ")).append(MemberGroup.getName(vnr.getMember_group_seq()))
								.append(Lang.set("\n使用人數: ")).append(vnr.getUser_num())
								.append(Lang.set("\n用途: ")).append(MasterCode.getName(vnr.getPurpose()))
								.append(Lang.set("\n變更日期: ")).append(TimeUtil.getStringByDate(TimeUtil.getCurrentDate()))
								.append(Lang.set("\n申請人: ")).append(member.getDisplayName())
								.append(Lang.set("\n備註: ")).append(vnr.getRemark())
								.append(Lang.set("\n使用設備: " + (vnre.getItems().isEmpty() ? "無" : eq_row)))
								.toString();

		//寄送場地申請通知信
		Mailer mailer = new Mailer(Config.getS(Config.adminEmail), Config.getS(Config.venueRequestEmail),
				Lang.set("申請場地提示訊息"), emailBody, "", "");
		// The mail goes from the adminEmail config address to the venueRequestEmail config
		// address.
		mailer.send();
	}
}
