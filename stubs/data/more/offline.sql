-- The offline route database that the stand-in serves (update/down.php): the bundled routes plus route 11,
-- which the bundled database lacks. Built with:
--   rm -f stubs/data/more/qingdaobus.db; python3 -c "import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); [c.executescript(open(f).read()) for f in sys.argv[2:]]" \
--     stubs/data/more/qingdaobus.db stubs/data/qingdaobus.sql stubs/data/more/offline.sql
INSERT INTO ROUTES (route_id,route_name,group_name,route_index,status,landmark,line1,line2,segment,mainstop,minorstop,
  worktime,worktime1,len,buscount,buscreate,price,maxbuscount,add_time,route_type,route_group,sort_num,line) VALUES
 ('11','11路','gj','11','1','栈桥','栈桥-浮山所','浮山所-栈桥','1101','栈桥','浮山所','6:00-21:00','6:30-21:30','11.3','15','2016','1元','18','1451961923','1','1','11','栈桥 ⇄ 浮山所');
INSERT INTO STATIONS (route_id,station_name,station_id,segment_id,station_type,station_seq,route_name,group_name,direction,subwayname) VALUES
 ('11','栈桥','1','1101','1','001','11路','gj',1,''),
 ('11','五四广场','2','1101','0','002','11路','gj',1,'2号线'),
 ('11','浮山所','3','1101','2','003','11路','gj',1,''),
 ('11','浮山所','1','1102','1','001','11路','gj',0,''),
 ('11','五四广场','2','1102','0','002','11路','gj',0,'2号线'),
 ('11','栈桥','3','1102','2','003','11路','gj',0,'');
