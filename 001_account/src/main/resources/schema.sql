-- ACTS database, version 1.2.2 (HSQLDB 2.7.4).
-- One statement per group of lines, each ending with ";" at the end of a line.
-- Each area below creates its tables and sequences, then its first-run rows.

-- ============================================================
-- System: config, users, privileges, master codes
-- ============================================================
create table config(
  name varchar(50) primary key,
  i int,
  s varchar(2000),
  d double,
  t timestamp
);

insert into config(name,s) values ('adminPwd','21232f297a57a5a743894a0e4a801fc3');
insert into config(name,s) values ('churchName','ACTS示範教會');
insert into config(name,s) values ('lang','TC');
insert into config(name,s) values ('memberIdFormat','M[#5]');
insert into config(name,s) values ('memberIdCheckDigit','N');
insert into config(name,s) values ('displayNameFormat','[n1] [n2]');
insert into config(name,s) values ('displayNameShortFormat','[n1]');
insert into config(name,t) values ('venueStartTime','2000-01-01 08:00:00');
insert into config(name,t) values ('venueEndTime','2000-01-01 22:00:00');
insert into config(name,t) values ('venueRequestMaxDate','2099-01-01 21:00:00');
insert into config(name,s) values ('venueRequestWalkInPeriod','');
insert into config(name,s) values ('venueRequestDefaultApproved','N');
insert into config(name,s) values ('venueRequestEmail','');
insert into config(name,s) values ('companyName','ACTS示範教會有限公司');
insert into config(name,s) values ('receiptIdFormat','R[yyyy][#5]');
insert into config(name,s) values ('receiptEmail','');
insert into config(name,s) values ('receiptRequireReceipt','N');
insert into config(name,s) values ('receiptPrintoutStatement','以上所繳的款項，凡屬奉獻類別，方可作為減免稅項憑證');
insert into config(name,s) values ('offeringPrintoutStatement','');
insert into config(name,s) values ('receiptAllowModify','Y');
insert into config(name,s) values ('voucherIdFormat','[yy][MM][#4]');
insert into config(name,s) values ('voucherAllowModify','Y');
insert into config(name,s) values ('voucherSignTitle','輸入者署名                                                        批核者署名及教會蓋印');
insert into config(name,t) values ('startAcPeriod','2025-01-01 00:00:00');
insert into config(name,s) values ('currencyCode','HK$');
insert into config(name,s) values ('enableEmail','N');
insert into config(name,s) values ('emailHost','localhost');
insert into config(name,i) values ('emailPort',3025);
insert into config(name,s) values ('emailEncryption','NA');
insert into config(name,s) values ('emailUser','');
insert into config(name,s) values ('emailPwd','');
insert into config(name,s) values ('adminEmail','');
insert into config(name,s) values ('autoCheckUpdate','N');
insert into config(name,s) values ('uid','');
insert into config(name,s) values ('dbVersion','1.2.2');
insert into config(name,i) values ('dbFix',0);
insert into config(name,t) values ('dbUpdateDate',current_timestamp);

-- member_seq is -1 for the admin user, whose password is config adminPwd
create table user(
  user_seq int primary key,
  login_id varchar(20) not null unique,
  member_seq int,
  known_version varchar(32),
  status varchar(6) default 'A'
);
create sequence user_seq as integer start with 2;

insert into user(user_seq,login_id,member_seq,known_version) values (1,'admin',-1,'1.2.2');

create table user_privilege_base(
  privilege varchar(50) primary key,
  name varchar(128),
  has_member_group char(1),
  display_seq int
);

-- a privilege held in a member group covers its sub groups; privileges without member group are held in the root group (1)
create table user_privilege(
  user_privilege_seq int primary key,
  user_seq int,
  member_group_seq int,
  privilege varchar(50)
);
create sequence user_privilege_seq as integer start with 1;

insert into user_privilege_base(privilege,name,has_member_group,display_seq) values
  ('masterCodeRead','自定選項檢視','N',100),
  ('masterCodeModify','自定選項修改','N',200),
  ('userRead','使用者檢視','N',300),
  ('userModify','使用者修改','N',350),
  ('configRead','設定檢視','N',400),
  ('configModify','設定修改','N',500),
  ('importData','匯入資料','N',575),
  ('runSQL','執行SQL','N',585),
  ('memberRead','會眾檢視','Y',800),
  ('memberModify','會眾修改','Y',900),
  ('memberReport','會眾資料報表','Y',950),
  ('memberGroupRead','會眾群組檢視','Y',1000),
  ('memberGroupModify','會眾群組修改','Y',1050),
  ('activityRead','聚會檢視','Y',1100),
  ('activityModify','聚會修改','Y',1150),
  ('attendanceReport','出席記錄報表','Y',1175),
  ('venueRequestRead','場地申請檢視','N',1200),
  ('venueRequestModify','場地申請修改','N',1300),
  ('venueRequestApprove','場地申請批核','N',1350),
  ('venueRequestReport','場地申請報表','N',1375),
  ('venueRead','場地檢視','N',1400),
  ('venueModify','場地修改','N',1500),
  ('receiptRead','收據檢視','N',1700),
  ('receiptModify','收據修改','N',1800),
  ('receiptApprove','收據批核','N',1850),
  ('receiptPrint','收據報表','N',1900),
  ('voucherRead','傳票檢視','N',2000),
  ('voucherModify','傳票修改','N',2100),
  ('voucherPrint','傳票列印','N',2200),
  ('vouTemplateRead','傳票範本檢視','N',2300),
  ('vouTemplateModify','傳票範本修改','N',2400),
  ('accountRead','會計科目檢視','N',2500),
  ('accountModify','會計科目修改','N',2600),
  ('accountPeriodRead','會計期間檢視','N',2700),
  ('accountPeriodModify','會計期間修改','N',2800),
  ('accountActivityReport','科目明細報表','N',2900);

-- admin holds every privilege in the root group
insert into user_privilege(user_privilege_seq,user_seq,member_group_seq,privilege)
  select next value for user_privilege_seq,1,1,privilege from user_privilege_base;

-- code is unique over all groups; new codes come from master_code_seq
create table master_code(
  code varchar(50) primary key,
  code_group varchar(50),
  sub_code varchar(50),
  name varchar(128),
  display_order int,
  default_item char(1),
  status varchar(6)
);
create sequence master_code_seq as integer start with 1;

-- ============================================================
-- Members and member groups
-- ============================================================
create table member(
  member_seq int primary key,
  member_id varchar(20),
  name1 varchar(128),
  name2 varchar(128),
  official_name varchar(128),
  hkid varchar(20),
  gender varchar(6),
  dob timestamp,
  address varchar(500),
  tel1 varchar(50),
  tel2 varchar(50),
  email varchar(128),
  career varchar(128),
  education varchar(128),
  hobby varchar(500),
  marital_status varchar(6),
  baptist_date timestamp,
  church_join_date timestamp,
  login_id varchar(20),
  password varchar(32),
  receipt_type varchar(6)
);
create sequence member_seq as integer start with 1;
-- number used by the [#n] part of memberIdFormat
create sequence member_id_seq as integer start with 1;

create table member_remark(
  member_seq int,
  code varchar(50),
  remark varchar(2000),
  primary key(member_seq,code)
);

-- the root group (1) holds all members; its parent is -1
create table member_group(
  member_group_seq int primary key,
  parent_group_seq int,
  name varchar(128),
  start_date timestamp,
  end_date timestamp,
  display_seq int
);
create sequence member_group_seq as integer start with 2;

insert into member_group(member_group_seq,parent_group_seq,name,start_date,end_date,display_seq) values (1,-1,'全部會眾','2000-01-01 00:00:00','2099-12-31 00:00:00',0);

-- a member may have several rows in a group (ended ones kept as history), at most one not ended
create table member_group_member(
  member_group_seq int,
  member_seq int,
  start_date timestamp,
  end_date timestamp,
  remark varchar(2000)
);

-- the privileges of a group, inherited by its sub groups; the root's first rows are the
-- user_privilege_base privileges held per member group
create table member_group_privilege(
  member_group_privilege_seq int primary key,
  member_group_seq int,
  name varchar(128),
  code varchar(50),
  status varchar(6)
);
create sequence member_group_privilege_seq as integer start with 1;

insert into member_group_privilege(member_group_privilege_seq,member_group_seq,name,code,status)
  select next value for member_group_privilege_seq,1,name,privilege,'A' from user_privilege_base
  where has_member_group='Y';

-- ============================================================
-- Activities and attendance
-- ============================================================
create table activity(
  activity_seq int primary key,
  type varchar(50),
  status varchar(6),
  name varchar(128),
  lecturer varchar(128),
  date timestamp,
  start_time timestamp,
  end_time timestamp,
  late_time timestamp,
  start_record_time timestamp,
  end_record_time timestamp,
  venue_seq int,
  remark varchar(2000)
);
create sequence activity_seq as integer start with 1;

create table activity_member_group(
  activity_seq int,
  member_group_seq int,
  headcount int,
  primary key(activity_seq,member_group_seq)
);

create table attendance(
  activity_seq int,
  member_seq int,
  in_time timestamp,
  exempt char(1),
  remark varchar(2000)
);

-- ============================================================
-- Venues
-- ============================================================
create table venue(
  venue_seq int primary key,
  name varchar(128),
  desc varchar(2000),
  status varchar(6),
  user_capacity int,
  request_before int,
  request_upto int,
  overlap char(1)
);
create sequence venue_seq as integer start with 1;

-- venue_seq -2 holds the equipment shared by all venues
create table venue_equipment(
  venue_equipment_seq int primary key,
  venue_seq int,
  name varchar(128),
  desc varchar(2000),
  qty decimal(10,2),
  unit varchar(20),
  status varchar(6)
);
create sequence venue_equipment_seq as integer start with 1;

create table venue_request(
  venue_request_seq int primary key,
  venue_seq int,
  status varchar(6),
  member_seq int,
  entry_date timestamp,
  start_time timestamp,
  end_time timestamp,
  member_group_seq int,
  purpose varchar(50),
  remark varchar(2000),
  user_num int,
  email_status varchar(6)
);
create sequence venue_request_seq as integer start with 1;

create table venue_request_equipment(
  venue_request_seq int,
  venue_equipment_seq int,
  qty decimal(10,2),
  primary key(venue_request_seq,venue_equipment_seq)
);

-- ============================================================
-- Accounting: receipts, accounts, vouchers, ledger
-- ============================================================
create table receipt(
  receipt_seq int primary key,
  id varchar(50),
  date timestamp,
  status varchar(6),
  offer_from varchar(128),
  payment_method varchar(6),
  cheque_no varchar(128),
  member_seq int,
  remark varchar(2000),
  require_receipt varchar(1),
  email_status varchar(6),
  email_time timestamp(6)
);
create sequence receipt_seq as integer start with 1;

create table receipt_item(
  receipt_item_seq int primary key,
  receipt_seq int,
  type varchar(6),
  sub_type varchar(50),
  target_date timestamp,
  note varchar(2000),
  amount decimal(12,2)
);
create sequence receipt_item_seq as integer start with 1;

create table ac_master(
  ac_seq int primary key,
  id varchar(50),
  name varchar(128),
  type char(1),
  is_parent char(1),
  parent_ac_seq int,
  status varchar(6),
  remark varchar(2000)
);
create sequence ac_seq as integer start with 1;

-- plr_ac_seq: account taking the year's profit and loss
create table ac_year(
  ac_year_seq int primary key,
  name varchar(128),
  plr_ac_seq int,
  lock char(1)
);
create sequence ac_year_seq as integer start with 1;

-- ac_year_seq is -1 until the month is put in a year
create table ac_month(
  ac_month_seq int primary key,
  ac_year_seq int,
  start_date timestamp,
  end_date timestamp,
  posting_date timestamp
);
create sequence ac_month_seq as integer start with 1;

create table voucher(
  ac_doc_seq int primary key,
  id varchar(50),
  date timestamp,
  status varchar(6)
);
create sequence ac_doc_seq as integer start with 1;

create table voucher_item(
  ac_item_seq int primary key,
  ac_doc_seq int,
  ac_seq int,
  debit decimal(12,2),
  credit decimal(12,2),
  cheque_no varchar(2000),
  remark varchar(2000)
);
create sequence ac_item_seq as integer start with 1;

-- voucher templates: named item sets a new voucher can start from
create table vou_template(
  vou_template_seq int primary key,
  id varchar(128),
  status varchar(6)
);
create sequence vou_template_seq as integer start with 1;

create table vou_template_item(
  vou_template_item_seq int primary key,
  vou_template_seq int,
  ac_seq int,
  debit decimal(12,2),
  credit decimal(12,2),
  cheque_no varchar(2000),
  remark varchar(2000)
);
create sequence vou_template_item_seq as integer start with 1;

-- voucher items posted in a month
create table ac_ledger(
  ac_item_seq int primary key,
  ac_month_seq int,
  ac_doc_seq int,
  ac_seq int,
  date timestamp,
  id varchar(50),
  debit decimal(12,2),
  credit decimal(12,2),
  cheque_no varchar(2000),
  remark varchar(2000)
);

-- totals of each account in a posted month
create table ac_balance(
  ac_month_seq int,
  ac_seq int,
  debit decimal(12,2),
  credit decimal(12,2),
  adj_debit decimal(12,2),
  adj_credit decimal(12,2),
  primary key(ac_month_seq,ac_seq)
);

-- unposted ledger: the items of every confirmed voucher
create view ac_ledger_vw as
  select voi.ac_item_seq,vo.ac_doc_seq,voi.ac_seq,vo.date,vo.id,voi.debit,voi.credit,voi.cheque_no,voi.remark
  from voucher vo,voucher_item voi
  where vo.ac_doc_seq=voi.ac_doc_seq and vo.status='CP';
