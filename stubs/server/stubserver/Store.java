/*
 * The stub server's in-memory data: named tables of JSON rows, loaded from the seed file.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Store {
    JSONObject data;

    Store(JSONObject data) {
        this.data = data;
    }

    public JSONArray table(String name) {
        JSONArray rows = data.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            data.put(name, rows);
        }
        return rows;
    }

    public JSONObject find(String table, Predicate<JSONObject> test) {
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    public List<JSONObject> all(String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The next id of a table's key column: one more than the largest there. */
    public long nextId(String table, String key) {
        long max = 0;
        for (int i = 0; i < table(table).size(); i++) {
            max = Math.max(max, table(table).getJSONObject(i).getLongValue(key));
        }
        return max + 1;
    }

    public JSONObject insert(String table, JSONObject row) {
        table(table).add(row);
        return row;
    }
}
