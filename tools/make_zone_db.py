# Writes src/main/assets/databases/libzone.db (provinces and their cities for zone.ZoneDatabase); run from the repository root.
import sqlite3, os
p = "src/main/assets/databases/libzone.db"
if os.path.exists(p): os.remove(p)
c = sqlite3.connect(p)
c.execute("CREATE TABLE province (proname TEXT, proid INTEGER PRIMARY KEY, proremark TEXT)")
c.execute("CREATE TABLE cityinfo (cid INTEGER PRIMARY KEY, cname TEXT, pid INTEGER, solenum INTEGER)")
provs = [(1,"北京市","直辖市",[("北京市",110100)]),
         (2,"上海市","直辖市",[("上海市",310100)]),
         (3,"广东省","省",[("广州市",440100),("深圳市",440300),("珠海市",440400),("佛山市",440600)]),
         (4,"浙江省","省",[("杭州市",330100),("宁波市",330200),("温州市",330300)]),
         (5,"江苏省","省",[("南京市",320100),("无锡市",320200),("苏州市",320500)]),
         (6,"四川省","省",[("成都市",510100),("绵阳市",510700)])]
cid = 1
for pid, name, remark, cities in provs:
    c.execute("INSERT INTO province (proname, proid, proremark) VALUES (?,?,?)", (name, pid, remark))
    for cname, sole in cities:
        c.execute("INSERT INTO cityinfo (cid, cname, pid, solenum) VALUES (?,?,?,?)", (cid, cname, pid, sole))
        cid += 1
c.commit(); c.execute("VACUUM"); c.close()
