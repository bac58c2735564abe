-- Source of src/main/assets/qingdaobus.db, the bundled route data (made-up routes):
--   python3 -c "import sqlite3,sys; sqlite3.connect(sys.argv[1]).executescript(open(sys.argv[2]).read())" \
--     src/main/assets/qingdaobus.db stubs/data/qingdaobus.sql
-- direction 1 is page 0 (titled line1), direction 0 is page 1 (titled line2); route 801 runs one way.
-- A station's station_seq is its station_id padded to three digits, as RouteActivity writes the rows it gets.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');
CREATE TABLE ROUTES (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id TEXT, route_name TEXT, group_name TEXT,
  route_index TEXT, status TEXT, landmark TEXT, line1 TEXT, line2 TEXT, segment TEXT, mainstop TEXT, minorstop TEXT,
  worktime TEXT, worktime1 TEXT, len TEXT, buscount TEXT, buscreate TEXT, price TEXT, maxbuscount TEXT, add_time TEXT,
  route_type TEXT, route_group TEXT, sort_num TEXT, line TEXT);
CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id TEXT, station_name TEXT, station_id TEXT,
  segment_id TEXT, station_type TEXT, station_seq TEXT, route_name TEXT, group_name TEXT, direction INTEGER,
  subwayname TEXT);
INSERT INTO ROUTES (route_id,route_name,group_name,route_index,status,landmark,line1,line2,segment,mainstop,minorstop,
  worktime,worktime1,len,buscount,buscreate,price,maxbuscount,add_time,route_type,route_group,sort_num,line) VALUES
 ('1','1路','gj','1','1','火车站','火车站-台东','台东-火车站','101','火车站','台东','6:00-21:30','6:20-22:00','9.6','20','2010','1元','24','1451961923','1','1','1','火车站 ⇄ 台东'),
 ('2','2路','gj','2','1','五四广场','五四广场-李村','李村-五四广场','201','五四广场','李村','5:30-22:00','6:00-22:30','14.2','26','2012','2元','30','1451961923','1','1','2','五四广场 ⇄ 李村'),
 ('501','501路','jy','501','1','崂山','李村-崂山','崂山-李村','5011','李村','崂山','6:30-19:00','7:00-19:30','21.0','12','2014','3元','14','1451961923','1','5','501','李村 ⇄ 崂山'),
 ('801','801路','hd','801','1','黄岛','火车站-黄岛','','8011','火车站','黄岛','7:00-20:00','','30.5','8','2015','5元','10','1451961923','2','8','801','火车站 → 黄岛');
INSERT INTO STATIONS (route_id,station_name,station_id,segment_id,station_type,station_seq,route_name,group_name,direction,subwayname) VALUES
 ('1','火车站','1','101','1','001','1路','gj',1,'3号线'),
 ('1','中山路','2','101','0','002','1路','gj',1,''),
 ('1','大窑沟','3','101','0','003','1路','gj',1,''),
 ('1','市立医院','4','101','0','004','1路','gj',1,''),
 ('1','台东','5','101','2','005','1路','gj',1,'2号线|3号线'),
 ('1','台东','1','102','1','001','1路','gj',0,'2号线|3号线'),
 ('1','市立医院','2','102','0','002','1路','gj',0,''),
 ('1','大窑沟','3','102','0','003','1路','gj',0,''),
 ('1','中山路','4','102','0','004','1路','gj',0,''),
 ('1','火车站','5','102','2','005','1路','gj',0,'3号线'),
 ('2','五四广场','1','201','1','001','2路','gj',1,'2号线'),
 ('2','青岛大学','2','201','0','002','2路','gj',1,''),
 ('2','辽阳路','3','201','0','003','2路','gj',1,''),
 ('2','李村','4','201','2','004','2路','gj',1,'2号线|3号线'),
 ('2','李村','1','202','1','001','2路','gj',0,'2号线|3号线'),
 ('2','辽阳路','2','202','0','002','2路','gj',0,''),
 ('2','青岛大学','3','202','0','003','2路','gj',0,''),
 ('2','五四广场','4','202','2','004','2路','gj',0,'2号线'),
 ('501','李村','1','5011','1','001','501路','jy',1,'2号线|3号线'),
 ('501','九水','2','5011','0','002','501路','jy',1,''),
 ('501','崂山','3','5011','2','003','501路','jy',1,''),
 ('501','崂山','1','5012','1','001','501路','jy',0,''),
 ('501','九水','2','5012','0','002','501路','jy',0,''),
 ('501','李村','3','5012','2','003','501路','jy',0,'2号线|3号线'),
 ('801','火车站','1','8011','1','001','801路','hd',1,'3号线'),
 ('801','海底隧道','2','8011','0','002','801路','hd',1,''),
 ('801','黄岛','3','8011','2','003','801路','hd',1,'');
