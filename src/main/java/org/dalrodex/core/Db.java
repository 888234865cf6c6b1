/*
 * Runs SQL against pooled connections and turns the results into string maps, JSON text,
 * setter-filled objects, B values or DbResults. The data sources are built on the first
 * construction from the values C returns. Each is either looked up in the naming environment or
 * created by Druid from a properties file, and optional comma-separated read and write lists are
 * picked round-robin through index queues. Every query method takes a connection through getCon,
 * which prefers the instance's temporary or fixed source and otherwise routes by a read or write
 * tag. Select methods can follow their query with a count query armed by countField, whose result
 * getCount returns. The prepares methods keep one statement open across calls, and the trans
 * methods share tconn between transStart and transEnd.
 */
package org.dalrodex.core;

import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import com.esotericsoftware.reflectasm.MethodAccess;

/**
 * Subclasses get their table name from their own class name and run SQL through static data
 * sources, mapping rows to maps, JSON text, typed objects or B. The data sources, type tables and
 * table prefix are static and shared by every instance. Connections, statements, aliases, the
 * pending count field and the last count belong to each instance.
 */
public class Db extends Jkas {

    /**
     * Environment context for named data source lookups. initContext fills it and getDataSource
     * uses it when dstype is 0; being static, every instance shares one lookup root.
     */
    private static Context envContext = null;
    /**
     * ds is the single source used outside cluster mode and the fallback when a read or write
     * array is empty. dsr and dsw hold the cluster sources, and each queue entry is an index into
     * the array of the same kind.
     */
    private static DataSource ds = null, dsr[] = null, dsw[] = null;
    /**
     * Each queue holds the indexes 0 to n-1 of its array and has room for 2n. getWriteCon and
     * getReadCon poll the head index and offer it back to the tail, so with three write sources
     * the order 0,1,2 becomes 1,2,0 after one call and the sources are used in turn.
     */
    private static BlockingQueue<Integer> wqueue = null, rqueue = null;
    /**
     * preparesConn lives across calls of the prepares methods; tconn lives from transStart to transEnd.
     */
    private Connection preparesConn = null, tconn = null;
    /**
     * Statement created by prepares and bound again by each prepares call; closeCon() and
     * preparesClose close it.
     */
    private PreparedStatement preparesStmt = null;
    /**
     * modelname starts as the lower-cased simple class name without a trailing M and feeds
     * tablename(). primary_key is only stored and returned through the priKey and primaryKey
     * accessors.
     */
    private String modelname = null,
            primary_key = null;
    /**
     * Static table prefix, read from table_prefix only while it is still null, so the first value
     * read is kept for every instance.
     */
    private static String prefix = null;
    /**
     * alias_name persists for the instance; temp_alias, while set, takes its place in asAlias
     * until removeTempAlias clears it.
     */
    private String alias_name = null,
            temp_alias = null;
    /**
     * Scratch builder reused by tablename, asAlias, getCountSql, getDataSourceConfig and the
     * procedure-call methods. Each use reads toString and then deletes the whole content, so the
     * next use starts from an empty builder.
     */
    protected StringBuilder sb = null;
    /**
     * lastId takes what the last update method of this instance returned: a generated key when one
     * came back, otherwise the affected-row count.
     */
    private int recordsNum = 0, lastId = 0;
    /**
     * True only when db_cluster is exactly the string 1; then getCon sends reads to dsr and every
     * other call to dsw.
     */
    private static boolean cluster_enable = false;
    /**
     * Maps lower-case type names used by exec to java.sql.Types codes for registering out
     * parameters.
     */
    private static HashMap<String, Integer> sqlTypes = new HashMap<>();
    /**
     * Maps lower-cased column type names to class names, which the 2b methods load with
     * Class.forName before building each B.
     */
    private static HashMap<String, String> javaTypes = new HashMap<>();
    /**
     * One-shot: set through countField, then consumed and reset to null by the next count run of
     * this instance.
     */
    private String countfield = null;
    /**
     * Values bound to the prepared count query by setPrepareCount in place of the main query's
     * params. They stay set across calls until countParams replaces them.
     */
    private Object[] countparams = null;
    /**
     * Result of the latest count query of this instance, read back through getCount.
     */
    private int count = 0;
    /**
     * Lower-cased db_type value, defaulting to mysql; getDbType returns it.
     */
    private static String dbtype = "mysql";
    /**
     * 0 selects a lookup in the naming environment; any other value builds a Druid pool from a
     * properties file under data/ds.
     */
    private static int dstype = 0;
    /**
     * Last SQLite url seen by getDataSource, possibly rewritten to a path under ROOT_PATH. It is
     * static, so a later source overwrites it.
     */
    private static String dburl = "mysql";
    /**
     * issqlite changes how query and transQuery call executeUpdate and turns on the SQLite path
     * handling in getDataSource. initialized lets the static setup in init run only on the first
     * construction.
     */
    private static boolean issqlite = false, initialized = false;
    /**
     * Per-instance sources set by setTempSource and setSource; getCon checks them before the
     * shared ones.
     */
    private DataSource tempds = null, alltempds = null;

    /**
     * usetempds is one-shot, and getCon clears it after the first connection taken from tempds.
     * usealltempds stays set, so every later connection of the instance comes from alltempds.
     */
    private boolean usetempds = false, usealltempds = false;

    /**
     * Every subclass instance passes through init, so the first construction of any subclass sets
     * up the shared type tables and data sources.
     */
    public Db() {
        init();
    }

    /**
     * Resets the per-instance source flags, runs the static setup while it has not run yet, then
     * derives modelname from the runtime class.
     */
    private final void init() {
        usetempds = false;
        usealltempds = false;
        sb = new StringBuilder();
        // The type tables and data sources are static, so they are built only while initialized is
        // false; later instances reuse them.
        if (!initialized) {
            initSqlTypes();
            initJavaTypes();
            initDBConf();
            initialized = true;
        }
        try {
            // getClass gives the runtime subclass, so a class UserM yields User and then user
            // below, while a class Order has no trailing M and yields order.
            modelname = getClass().getSimpleName();
            int pos = modelname.length() - 1;
            // Only an upper-case M in the last position is removed; a name ending in a lower-case
            // m keeps it.
            if (modelname.charAt(pos) == 'M') {
                modelname = modelname.substring(0, pos);
            }
            modelname = modelname.toLowerCase();
            sb.delete(0, sb.length());
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Makes every later connection of this instance come from the named source, since only init
     * clears usealltempds. If the lookup yields null, alltempds stays null and getCon falls back
     * to the shared sources.
     */
    protected final void setSource(String datasource) {
        usealltempds = true;
        initContext();
        try {
            alltempds = getDataSource(datasource);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Uses the named source for the next connection only, because getCon clears tempds and
     * usetempds after taking it. A lookup that yields null leaves tempds null, so the shared
     * sources serve the call.
     */
    protected final void setTempSource(String datasource) {
        usetempds = true;
        initContext();
        try {
            tempds = getDataSource(datasource);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Looks up java:/comp/env while envContext is null. A failure is logged and leaves it null, so
     * a later call tries again.
     */
    private void initContext() {
        if (envContext == null) {
            try {
                final Context initContext = new InitialContext();
                envContext = (Context) initContext.lookup("java:/comp/env");
            } catch (Exception e) {
                log(e.toString());
            }
        }
    }

    /**
     * Reads the database settings into the static fields and creates the shared data sources; init
     * calls it only on the first construction.
     */
    private final void initDBConf() {
        // dstype must be set before any getDataSource call below, because it decides between a
        // lookup and a Druid pool.
        dstype = toInt(C("ds_type"));
        dbtype = C("db_type").toLowerCase();
        if (dbtype == null || dbtype.equals("")) {
            dbtype = "mysql";
        }
        // Set before the data sources are created so getDataSource can rewrite SQLite file paths.
        issqlite = "sqlite".equals(dbtype);

        if (prefix == null) {
            prefix = C("table_prefix");
        }
        try {
            initContext();

            //cluster
            cluster_enable = "1".equals(C("db_cluster"));
            String[] tdatasource;
            int len = 0;
            int i = 0;
            // In cluster mode the write and read lists are built independently, and either may be
            // absent from the settings. ds is still built below as the fallback.
            if (cluster_enable) {
                tdatasource = null;
                // Example: data_source_write set to w1,w2 gives dsw of length 2 and a queue
                // holding 0 then 1.
                if (!isEmpty(C("data_source_write"))) {
                    tdatasource = C("data_source_write").split(",");
                    len = tdatasource.length;
                    if (len > 0) {
                        dsw = new DataSource[len];
                        wqueue = new LinkedBlockingQueue<>(len * 2);
                        try {
                            for (i = 0; i < len; i++) {
                                dsw[i] = getDataSource(tdatasource[i]);
                                wqueue.offer(i);
                            }
                        } catch (Exception e) {
                            log(e.toString());
                        }
                    }
                }
                // Same steps as the write list, filling dsr and rqueue with read sources.
                if (!isEmpty(C("data_source_read"))) {
                    tdatasource = C("data_source_read").split(",");
                    len = tdatasource.length;
                    if (len > 0) {
                        rqueue = new LinkedBlockingQueue<>(len * 2);
                        dsr = new DataSource[len];
                        try {
                            for (i = 0; i < len; i++) {
                                dsr[i] = getDataSource(tdatasource[i]);
                                rqueue.offer(i);
                            }
                        } catch (Exception e) {
                            log(e.toString());
                        }
                    }
                }
            }

            // ds is created only while null, so it is built once and shared. Without a data_source
            // value the name dbconfig is used.
            if (ds == null) {
                // non cluster datasource
                String datasource = C("data_source");
                if (datasource == null || datasource.equals("")) {
                    datasource = "dbconfig";
                }
                ds = getDataSource(datasource);
                datasource = null;
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * With dstype 0 the name is looked up in envContext; otherwise it names a properties file that
     * Druid turns into a pool. Errors are logged and null is returned, so callers receive null
     * instead of an exception.
     */
    private DataSource getDataSource(String datasource) {
        DataSource ds = null;
        try {
            if (dstype == 0) {
                ds = (DataSource) envContext.lookup(datasource);
            } else {
                Properties prop = getDataSourceConfig(datasource);
                if (prop != null) {
                    if (issqlite) {
                        dburl = prop.get("url").toString();
                        // A SQLite url starts with jdbc:sqlite:, which is 12 characters, so
                        // substring(12) leaves the file path. A file that does not exist and whose
                        // path looks relative gets the ROOT_PATH value put in front. On Windows
                        // that means no colon past the first character; elsewhere it means a slash
                        // past the first character. Example: jdbc:sqlite:data/app.db becomes
                        // jdbc:sqlite: plus ROOT_PATH plus data/app.db, while a bare app.db with
                        // no slash is left as it is outside Windows.
                        if (dburl.length() > 12) {
                            String dbpath = dburl.substring(12);
                            File dbfile = new File(dbpath);
                            if (!dbfile.exists()) {
                                if ((isWindows() && dbpath.indexOf(":") < 1)
                                        || (!isWindows() && dbpath.indexOf("/") > 0)) {
                                    dburl = strc("jdbc:sqlite:", new String[]{C("ROOT_PATH"), dbpath});
                                    // The rewritten url goes into the properties Druid reads as
                                    // well as into the static dburl.
                                    prop.setProperty("url", dburl);
                                }
                            }
                        }
                    }
                    ds = DruidDataSourceFactory.createDataSource(prop);
                } else {
                    log("Datasource configure error!");
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return ds;
    }

    /**
     * Reads the file named by the ROOT_PATH value plus data/ds/ plus the name as UTF-8 properties.
     * A file that does not exist yields an empty Properties and not null, so getDataSource hands
     * Druid an empty configuration.
     */
    private Properties getDataSourceConfig(String dsname) {
        Properties prop = new Properties();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        File f = new File(sb.append(C("ROOT_PATH")).append("data/ds/").append(dsname).toString());
        sb.delete(0, sb.length());
        try {
            if (f.exists()) {
                fis = new FileInputStream(f);
                isr = new InputStreamReader(fis, "UTF-8");
                prop.load(isr);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            // Either stream may still be null when the file does not exist; the swallowed
            // exceptions let both closes run without checks.
            try {
                fis.close();
            } catch (Exception e) {
            }
            try {
                isr.close();
            } catch (Exception e) {
            }
        }
        fis = null;
        isr = null;
        return prop;
    }

    /**
     * Lower-case type names accepted as out-parameter types in exec. A name not listed makes
     * sqlTypes.get return null; unboxing it for registerOutParameter throws, which exec turns into
     * a null result.
     */
    private void initSqlTypes() {
        sqlTypes.put("bigint", Types.BIGINT);
        sqlTypes.put("binary", Types.BINARY);
        sqlTypes.put("bit", Types.BIT);
        sqlTypes.put("blob", Types.BLOB);
        sqlTypes.put("char", Types.CHAR);
        sqlTypes.put("clob", Types.CLOB);
        sqlTypes.put("date", Types.DATE);
        sqlTypes.put("decimal", Types.DECIMAL);
        sqlTypes.put("double", Types.DOUBLE);
        sqlTypes.put("float", Types.FLOAT);
        sqlTypes.put("integer", Types.INTEGER);
        sqlTypes.put("java_object", Types.JAVA_OBJECT);
        sqlTypes.put("longvarbinary", Types.LONGVARBINARY);
        sqlTypes.put("longvarchar", Types.LONGVARCHAR);
        sqlTypes.put("numeric", Types.NUMERIC);
        sqlTypes.put("other", Types.OTHER);
        sqlTypes.put("real", Types.REAL);
        sqlTypes.put("smallint", Types.SMALLINT);
        sqlTypes.put("time", Types.TIME);
        sqlTypes.put("timestamp", Types.TIMESTAMP);
        sqlTypes.put("tinyint", Types.TINYINT);
        sqlTypes.put("varbinary", Types.VARBINARY);
        sqlTypes.put("varchar", Types.VARCHAR);
    }

    /**
     * Keys are the lower-cased names getColumnTypeName reports, including names such as int,
     * mediumint, datetime and year, so several names map to the same class.
     */
    private void initJavaTypes() {
        javaTypes.put("bigint", "java.lang.Long");
        javaTypes.put("bit", "java.lang.Boolean");
        javaTypes.put("char", "java.lang.String");
        javaTypes.put("date", "java.util.Date");
        javaTypes.put("year", "java.util.Date");
        javaTypes.put("datetime", "java.util.Date");
        javaTypes.put("decimal", "java.math.BigDecimal");
        javaTypes.put("double", "java.lang.Double");
        javaTypes.put("float", "java.lang.Float");
        javaTypes.put("int", "java.lang.Integer");
        javaTypes.put("integer", "java.lang.Integer");
        javaTypes.put("smallint", "java.lang.Short");
        javaTypes.put("mediumint", "java.lang.Integer");
        javaTypes.put("time", "java.util.Date");
        javaTypes.put("timestamp", "java.sql.Timestamp");
        javaTypes.put("tinyint", "java.lang.Byte");
        javaTypes.put("varchar", "java.lang.String");
    }

    protected final String modelname() {
        return modelname;
    }

    /**
     * Joins the static prefix and modelname; for example, prefix t_ and model user give t_user.
     */
    protected final String tablename() {
        String tnm = sb.append(prefix).append(modelname).toString();
        sb.delete(0, sb.length());
        return tnm;
    }

    /**
     * Same join for a name given by the caller, used without lower-casing or M removal.
     */
    protected final String tablename(String tbname) {
        String tnm = sb.append(prefix).append(tbname).toString();
        sb.delete(0, sb.length());
        return tnm;
    }

    /**
     * Replaces modelname exactly as given; tablename() then uses it unchanged, with no
     * lower-casing or M stripping.
     */
    protected final void setTable(String tbname) {
        modelname = tbname;
    }

    protected final void setAlias(String alias) {
        alias_name = alias;
    }

    /**
     * Never returns null; an unset alias reads as the empty string.
     */
    protected final String getAlias() {
        return alias_name != null ? alias_name : "";
    }

    protected final void setTempAlias(String alias) {
        temp_alias = alias;
    }

    protected final String getTempAlias() {
        return temp_alias != null ? temp_alias : "";
    }

    protected final void removeTempAlias() {
        temp_alias = null;
    }

    /**
     * Returns the alias with a leading space, ready to follow a table name. A temp alias u gives "
     * u" even when a regular alias is also set, and with neither set the result is the empty
     * string.
     */
    protected final String asAlias() {
        String res = "";
        if (temp_alias == null) {
            res = alias_name != null ? sb.append(" ").append(alias_name).toString() : "";
        } else {
            res = sb.append(" ").append(temp_alias).toString();
        }
        sb.delete(0, sb.length());
        return res;
    }

    /**
     * priKey and primaryKey, in both their getter and setter forms, read and write the same field.
     */
    protected final String priKey() {
        return primary_key;
    }

    protected final String primaryKey() {
        return primary_key;
    }

    protected final void priKey(String primaryKey) {
        this.primary_key = primaryKey;
    }

    protected final void primaryKey(String primaryKey) {
        this.primary_key = primaryKey;
    }

    protected final String prefix() {
        return prefix;
    }

    protected final String countField() {
        return countfield;
    }

    /**
     * Arms one count: the next select method that checks countfield builds a count query for this
     * field and then resets it, and an empty string counts *. Example: countField("id") before
     * select("select * from user where age > 3 order by id") afterwards runs select count(id) as
     * cnt from user where age > 3.
     */
    protected final void countField(String countField) {
        countfield = countField;
    }

    /**
     * Sets the values bound to the prepared count query. The prepared select methods do not pass
     * their own params to it, so a count over a query with placeholders needs matching values
     * here.
     */
    protected final void countParams(Object... params) {
        countparams = params;
    }

    /**
     * Runs the armed count on the caller's connection after the main rows are read, then closes
     * that connection; the caller's later closeCon finds it closed and does nothing. Without
     * countField nothing runs and count keeps its previous value.
     */
    protected final void setPrepareCount(Connection conn, String sql, Object... params) {
        if (countfield != null) {
            //start count sql
            sql = getCountSql(sql);
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                // count is cleared first, so a failed count query leaves 0 and not the number from
                // an earlier query.
                count = 0;
                ps = prepare(conn, sql, countparams);
                rs = ps.executeQuery();
                if (rs.next()) {
                    count = rs.getInt(1);
                }
            } catch (Exception e) {
                log(e.toString());
            } finally {
                try {
                    rs.close();
                } catch (Exception e) {
                }
                try {
                    ps.close();
                } catch (Exception e) {
                }
                closeCon(conn);
            }
            countfield = null;
        }
    }

    /**
     * Runs the armed count on the caller's Statement. Executing a query on a Statement closes the
     * ResultSet it had open, so callers invoke this only after they have read every row.
     */
    protected final void setCount(Statement stmt, String sql) {
        if (countfield != null) {
            //start count sql
            sql = getCountSql(sql);
            try {
                count = 0;
                ResultSet rs = stmt.executeQuery(sql);
                if (rs.next()) {
                    count = rs.getInt(1);
                }
                rs.close();
            } catch (Exception e) {
                log(e.toString());
            }
            countfield = null;
        }
    }

    /**
     * Unlike setPrepareCount, this always runs, counting * when no field was set. It binds the
     * given params and returns the count as well as storing it for getCount.
     */
    private final int getPrepareCount(Connection conn, String sql, Object... params) {
        // countfield becomes * when unset.
        int cnt = 0;
        if (countfield == null) {
            countfield = "*";
        }
        //start count sql
        sql = getCountSql(sql);
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            count = 0;
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
                cnt = count;
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        countfield = null;
        return cnt;
    }

    /**
     * Statement form of getPrepareCount: it always counts, uses * when no field was set, and both
     * returns the number and stores it.
     */
    private final int getCount(Statement stmt, String sql) {
        int cnt = 0;
        if (countfield == null) {
            countfield = "*";
        }
        //start count sql
        sql = getCountSql(sql);
        try {
            count = 0;
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                count = rs.getInt(1);
                cnt = count;
            }
            rs.close();
        } catch (Exception e) {
            log(e.toString());
        }
        countfield = null;
        return cnt;
    }

    /**
     * Keeps the part of the query from " from " onward and drops its tail. The cut is at the last
     * " order ", else the last " group ", else the last " limit ", and these keywords, like from,
     * are matched only in lower case with a space on each side. Example: select id from t where
     * a=1 group by a limit 5 has no order, so it is cut at group and gives select count(*) as cnt
     * from t where a=1.
     */
    private final String getCountSql(String sql) {
        if (countfield.equals("")) {
            countfield = "*";
        }
        int pos = sql.lastIndexOf(" order ");
        if (pos < 0) {
            pos = sql.lastIndexOf(" group ");
            if (pos < 0) {
                pos = sql.lastIndexOf(" limit ");
            }
        }
        int fpos = sql.indexOf(" from ");
        if (pos > 0) {
            sql = sql.substring(fpos, pos);
        } else {
            sql = sql.substring(fpos);
        }
        sql = sb.append("select count(").append(countfield).append(") as cnt").append(sql).toString();
        sb.delete(0, sb.length());
        return sql;
    }

    /**
     * Returns the last count run by this instance, or 0 before any.
     */
    public final int getCount() {
        return count;
    }

    public final String getDbType() {
        return dbtype;
    }

    /**
     * Calls a stored function through {?=call name}, where the name must carry its own argument
     * placeholders. Slot 1 is the VARCHAR return value, so map key k is bound to slot k+1: for
     * name f(?,?) with keys 1 and 2, the values go to slots 2 and 3. Any failure gives null.
     */
    public final String call(String funname, HashMap<Integer, Object> params) {
        String res = "";
        Connection conn = getCon('w');

        CallableStatement cs = null;
        try {
            funname = sb.append("{?=call ").append(funname).append("}").toString();
            sb.delete(0, sb.length());
            cs = conn.prepareCall(funname);
            for (Map.Entry<Integer, Object> item : params.entrySet()) {
                cs.setObject(item.getKey() + 1, item.getValue());
            }
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.execute();
            res = cs.getString(1);
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                cs.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Calls a stored procedure through {call name}, with each parameter described by a string key.
     * Out values are read as strings into the result under their slot numbers. When the call
     * produces result sets, they are stored under key 0 as a list holding one list of row maps per
     * result set. Any failure returns null.
     */
    public final HashMap<Integer, Object> exec(String spname, HashMap<String, Object> params) {
        HashMap<Integer, Object> res = new HashMap<>();
        HashMap<Integer, String> outParams;
        Connection conn = getCon('w');
        CallableStatement cs = null;
        try {
            outParams = new HashMap<>();
            spname = sb.append("{call ").append(spname).append("}").toString();
            sb.delete(0, sb.length());
            cs = conn.prepareCall(spname);
            String key, outType;
            Integer k;
            int sepPos;
            char last;

            // key "N>" = out parameter of type value, "N" = in parameter,
            // otherwise the last key char separates the in value from the out type
            for (Map.Entry<String, Object> item : params.entrySet()) {
                key = item.getKey();

                // Every in value is passed as its toString text, and an empty value means an out
                // parameter of type varchar.
                String v = item.getValue().toString();
                outType = v;
                if ("".equals(v)) {
                    outType = "varchar";
                }
                last = key.charAt(key.length() - 1);
                sepPos = -1;
                if (last == '>') {
                    //result
                    k = Integer.parseInt(key.substring(0, key.length() - 1));
                    cs.registerOutParameter(k, sqlTypes.get(outType));
                    outParams.put(k, outType);
                } else if (last >= '0' && last <= '9') {
                    // Example: key 2 with value abc binds the text abc to slot 2.
                    k = Integer.parseInt(key);
                    cs.setObject(k, v);
                } else {
                    // Any other last character acts as a separator and the value is split at its
                    // first occurrence. Key 4# with value 5#integer binds 5 as input to slot 4 and
                    // also registers slot 4 as an integer out parameter.
                    k = Integer.parseInt(key.substring(0, key.length() - 1));
                    sepPos = v.indexOf(String.valueOf(last));
                    outType = v.substring(sepPos + 1, v.length());
                    v = v.substring(0, sepPos);
                    cs.setObject(k, v);
                    cs.registerOutParameter(k, sqlTypes.get(outType));
                    outParams.put(k, outType);
                }
            }
            // Out parameters are read first, then the result sets.
            boolean hasResultSet = cs.execute();
            for (Map.Entry<Integer, String> item : outParams.entrySet()) {
                k = item.getKey();
                res.put(k, cs.getString(k));
            }

            if (hasResultSet) {
                ArrayList<ArrayList> resultSets = new ArrayList<>();
                ResultSet rs = cs.getResultSet();
                ArrayList<HashMap> result = getResults(rs);
                resultSets.add(result);
                // getMoreResults is true only while the next result is a result set, so the loop
                // stops at the first update count or at the end. In its default mode it also
                // closes the previous result set, leaving only the last one to close here.
                while (true) {
                    if (!cs.getMoreResults()) {
                        break;
                    }
                    rs = cs.getResultSet();
                    result = getResults(rs);
                    resultSets.add(result);
                }
                res.put(0, resultSets);
                result = null;
                resultSets = null;
                rs.close();
            }

        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            outParams = null;
            params = null;
            try {
                cs.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Executes on a read connection and passes the open result set to a new JkasResult through
     * populate, then runs the armed count if there is one. Failures are logged and the result may
     * be null.
     */
    public final JkasResult preRs(String sql, Object... params) {
        Connection conn = getCon('s');
        PreparedStatement ps = null;
        ResultSet rs = null;
        JkasResult jrs = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();

            //JkasResult result
            jrs = new JkasResult();
            jrs.populate(rs);

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return jrs;
    }

    /**
     * One map per row, from column name to string value. An empty result gives an empty list and a
     * failure gives null; duplicate column names in a row keep only the last value.
     */
    public final ArrayList<HashMap> prepareSelect(String sql, Object... params) {
        ArrayList<HashMap> res = new ArrayList<>(0);
        Connection conn = getCon('s');
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            res = executeQuery(ps);

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * JSON array text of row objects, or "[]" when nothing was read; failures are logged, not
     * returned.
     */
    public final String prepareSelectJson(String sql, Object... params) {
        String res = "[]";
        Connection conn = getCon('s');
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            res = executeQueryJson(ps);

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Rows as B values typed through javaTypes; a column type that javaTypes lacks makes the whole
     * call return null.
     */
    public final ArrayList<B> prepareSelect2b(String sql, Object... params) {
        ArrayList<B> res = new ArrayList<>(0);
        Connection conn = getCon('s');
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            res = executeQuery2b(ps);

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Rows as new instances of t filled through matching setters; the result is null on failure,
     * including a class that cannot be instantiated.
     */
    public final <T> ArrayList<T> prepareSelect(String sql, Class<T> t, Object... params) {
        ArrayList<T> res = new ArrayList<>(0);
        Connection conn = getCon('s');
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            res = executeQuery(ps, t);

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * No count query runs here, so the total count that getResults2 sets is whatever this
     * instance's count last held.
     */
    public final DbResults prepareSelect2(String sql, Object... params) {
        DbResults res = null;
        Connection conn = getCon('s');
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            // No count query is armed or run here, so countfield stays set for a later call.
            res = executeQuery2(ps);
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * First column of the first row as text. No row gives the empty string, while SQL NULL and any
     * failure both give null, so a null result does not tell those two apart.
     */
    public final String prepareOne(String sql, Object... params) {
        ResultSet rs = null;
        String res = "";
        // getCon() tags the call as a read, so in cluster mode it goes to a read source.
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            if (rs.next()) {
                try {
                    res = rs.getString(1);
                } catch (Exception e) {
                    res = e.toString();
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Only the first row is read, keyed by column name; no row gives an empty map and a failure
     * gives null.
     */
    public final HashMap<String, String> prepareRows(String sql, Object... params) {
        HashMap<String, String> res = new HashMap<>(0);
        ResultSet rs = null;
        String v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            res = new HashMap<>(cn);
            v = "";
            if (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    res.put(data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Builds one JSON object from the first row; for example, id INTEGER 5 and name VARCHAR a"b
     * give {"id":5,"name":"a\"b"}. No row gives {}, column names are written without escaping, and
     * after a failure the text built so far is still closed with } and returned.
     */
    public final String prepareRowsJson(String sql, Object... params) {
        StringBuilder res = new StringBuilder("{");
        ResultSet rs = null;
        String v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            v = "";
            int len = 0;
            char sc = '0', ec = '0';
            if (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    if (i > 1) {
                        res.append(",");
                    }
                    res.append("\"").append(data.getColumnName(i)).append("\":");
                    // Numeric types and SQL NULL are written bare, so a NULL becomes the JSON
                    // literal null. VARCHAR text that starts with [ and ends with ], or starts
                    // with { and ends with }, is treated as JSON already and embedded as is. Other
                    // VARCHAR text gets backslashes, \r, \n and quotes escaped. All remaining types are quoted
                    // without escaping.
                    switch (v == null ? Types.NULL : data.getColumnType(i)) {
                        case Types.NULL:
                        case Types.BIGINT:
                        case Types.BIT:
                        case Types.DECIMAL:
                        case Types.DOUBLE:
                        case Types.FLOAT:
                        case Types.INTEGER:
                        case Types.NUMERIC:
                        case Types.REAL:
                        case Types.SMALLINT:
                        case Types.TINYINT:
                            res.append(v);
                            break;
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                            len = v.length();
                            if (len > 1) {
                                sc = v.charAt(0);
                                ec = v.charAt(len - 1);
                            }
                            if (len > 1 && ((sc == '[' && ec == ']') || (sc == '{' && ec == '}'))) {
                                res.append(v);
                            } else {
                                v = v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
                                res.append("\"").append(v).append("\"");
                            }
                            break;
                        default:
                            res.append("\"").append(v).append("\"");
                            break;
                    }
                }
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        res.append("}");
        return res.toString();
    }

    /**
     * First row as a B, or null when there is no row or on failure.
     */
    public final B prepareRows2b(String sql, Object... params) {
        B res = null;
        ResultSet rs = null;
        Object v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            // propertyMap is built from metadata before any row is read, so an unmapped column
            // type fails the call even when no rows come back.
            HashMap<String, Class> propertyMap = new HashMap<>();
            for (int c = 1; c <= cn; c++) {
                // Each column's class comes from javaTypes by lower-cased type name; a type not in
                // javaTypes makes the call return null.
                propertyMap.put(data.getColumnName(c), Class.forName(javaTypes.get(data.getColumnTypeName(c).toLowerCase())));
            }
            v = "";
            if (rs.next()) {
                res = new B(propertyMap);
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    res.put(data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Fills a new instance of t from the first row. The instance is created before the query, so a
     * class without a usable no-argument constructor gives null. Each column is passed as the raw
     * getObject value, and a setter that rejects its type makes the call return null.
     */
    public final <T> T prepareRows(String sql, Class<T> t, Object... params) {
        T res = null;
        String cname;
        ResultSet rs = null;
        MethodAccess m;
        Object v;
        StringBuilder method;
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            res = t.newInstance();
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            // MethodAccess.get builds an accessor for t whose invoke calls a method by its index
            // in getMethodNames.
            m = MethodAccess.get(t);
            int index = 0;
            char ch;
            cname = "";
            v = "";
            if (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    cname = data.getColumnName(i);
                    // The setter name comes from the column name. A first character in a-z is
                    // upper-cased by subtracting 32, and set is put in front, so name gives
                    // setName and user_id gives setUser_id. Other first characters stay as they
                    // are. Only a setter that exists is invoked.
                    method = new StringBuilder(cname);
                    ch = method.charAt(0);
                    if (ch >= 'a' && ch <= 'z') {
                        method.replace(0, 1, String.valueOf((char) (ch - 32)));
                    }
                    method.insert(0, "set");
                    // indexOf returns the first method with that name, so with overloaded setters
                    // the first one listed is used.
                    index = Arrays.asList(m.getMethodNames()).indexOf(method.toString());
                    if (index >= 0) {
                        try {
                            v = rs.getObject(i);
                        } catch (Exception e) {
                            v = e.toString();
                        }
                        m.invoke(res, index, v);
                    }
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                cname = null;
                method = null;
                m = null;
                v = null;
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Values are read with getString despite the Object map, and every row is read into the same
     * map, so each column ends with its value from the last row.
     */
    public final HashMap<String, Object> prepareRowsObj(String sql, Object... params) {
        HashMap<String, Object> res = new HashMap<>(0);
        ResultSet rs = null;
        String v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            res = new HashMap<>(cn);
            v = "";
            while (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    res.put(data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * First column of every row as text, in row order; SQL NULL becomes a null element.
     */
    public final ArrayList<String> prepareCols(String sql, Object... params) {
        ArrayList<String> res = new ArrayList<>(0);
        ResultSet rs = null;
        String v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            res = new ArrayList<>();
            v = "";
            while (rs.next()) {
                try {
                    v = rs.getString(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                res.add(v);
            }
            v = null;

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * JSON array of the first column's values, following the same type rules as prepareRowsJson;
     * for example, an INTEGER column holding 1 and 2 gives [1,2].
     */
    public final String prepareColsJson(String sql, Object... params) {
        StringBuilder res = new StringBuilder("[");
        ResultSet rs = null;
        String v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            v = "";
            int j = 0, len = 0;
            char sc = '0', ec = '0';
            while (rs.next()) {
                try {
                    v = rs.getString(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                if (j > 0) {
                    res.append(",");
                }
                switch (v == null ? Types.NULL : data.getColumnType(1)) {
                    case Types.NULL:
                    case Types.BIGINT:
                    case Types.BIT:
                    case Types.DECIMAL:
                    case Types.DOUBLE:
                    case Types.FLOAT:
                    case Types.INTEGER:
                    case Types.NUMERIC:
                    case Types.REAL:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                        res.append(v);
                        break;
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                        len = v.length();
                        if (len > 1) {
                            sc = v.charAt(0);
                            ec = v.charAt(len - 1);
                        }
                        if (len > 1 && ((sc == '[' && ec == ']') || (sc == '{' && ec == '}'))) {
                            res.append(v);
                        } else {
                            v = v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
                            res.append("\"").append(v).append("\"");
                        }
                        break;
                    default:
                        res.append("\"").append(v).append("\"");
                        break;
                }
                j++;
            }
            v = null;
            data = null;

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        res.append("]");
        return res.toString();
    }

    /**
     * One B per row holding only the first column, though propertyMap covers every column of the
     * result.
     */
    public final ArrayList<B> prepareCols2b(String sql, Object... params) {
        ArrayList<B> res = new ArrayList<>(0);
        ResultSet rs = null;
        Object v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        B rt = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            res = new ArrayList<>();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            HashMap<String, Class> propertyMap = new HashMap<>();
            for (int c = 1; c <= cn; c++) {
                propertyMap.put(data.getColumnName(c), Class.forName(javaTypes.get(data.getColumnTypeName(c).toLowerCase())));
            }
            v = "";
            while (rs.next()) {
                try {
                    rt = new B(propertyMap);
                    v = rs.getObject(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                rt.put(data.getColumnName(1), v);
                res.add(rt);
            }
            v = null;
            data = null;
            rt = null;

            //init count for select_count
            setPrepareCount(conn, sql, params);

        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * The setter is resolved once from the first column's name. If t has none, no instance is
     * added and the list is empty, whereas getCols with a class still adds unset instances.
     */
    public final <T> ArrayList<T> prepareCols(String sql, Class<T> t, Object... params) {
        ArrayList<T> res = new ArrayList<>(0);
        ResultSet rs = null;
        MethodAccess m;
        Object v;
        Connection conn = getCon();
        PreparedStatement ps = null;
        T rt = null;
        try {
            ps = prepare(conn, sql, params);
            rs = ps.executeQuery();
            res = new ArrayList<>();
            ResultSetMetaData data = rs.getMetaData();
            m = MethodAccess.get(t);
            int index = 0;
            StringBuilder method;
            char ch;
            String cname = data.getColumnName(1);
            method = new StringBuilder(cname);
            ch = method.charAt(0);
            if (ch >= 'a' && ch <= 'z') {
                method.replace(0, 1, String.valueOf((char) (ch - 32)));
            }
            method.insert(0, "set");
            index = Arrays.asList(m.getMethodNames()).indexOf(method.toString());
            cname = null;
            method = null;
            v = "";
            while (rs.next()) {
                if (index >= 0) {
                    try {
                        rt = t.newInstance();
                        v = rs.getObject(1);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    m.invoke(rt, index, v);
                    res.add(rt);
                }
            }

            //init count for select_count
            setPrepareCount(conn, sql, params);

            v = null;
            data = null;
            rt = null;
            m = null;
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * The first character of the SQL picks the connection: s routes to a read source in cluster
     * mode, anything else to a write source. So select ... reads, while update ..., SELECT ... or
     * text with a leading space goes to the write side.
     */
    public final int prepareQuery(String sql, Object... params) {
        int res = 0;
        Connection conn = getCon(sql.charAt(0));
        PreparedStatement ps = null;
        try {
            ps = prepare(conn, sql, params);
            // When rows changed and a generated key comes back, the key replaces the count.
            // Inserting one row with new key 42 returns 42, and an update of 3 rows with no key
            // row returns 3. A failure keeps 0 and leaves lastId unchanged.
            res = ps.executeUpdate();
            if (res > 0) {
                ResultSet rs = ps.getGeneratedKeys();
                if (rs.next()) {
                    res = rs.getInt(1);
                }
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            lastId = res;
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Each map is one batch entry, keyed by 1-based parameter index, and the connection is routed
     * by the first character as in prepareQuery. Returns the per-entry update counts, or null on
     * failure.
     */
    public final int[] prepareBatchQuery(String sql, ArrayList<HashMap<Integer, Object>> params) {
        int[] res = null;
        Connection conn = getCon(sql.charAt(0));
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            for (HashMap<Integer, Object> param : params) {
                for (Map.Entry<Integer, Object> item : param.entrySet()) {
                    ps.setObject(item.getKey(), item.getValue());
                }
                ps.addBatch();
            }
            res = ps.executeBatch();
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Binds parameters in one of two forms: a single HashMap argument is read as 1-based index to
     * value, and anything else is bound in order from index 1. Example: ("... ? ?", "a", 5) binds
     * index 1 to a and index 2 to 5, so a lone HashMap can never be bound as a plain value. Errors
     * are logged and the statement, possibly null, is returned, so the caller fails when it
     * executes.
     */
    private final PreparedStatement prepare(Connection conn, String sql, Object... params) throws Exception {
        PreparedStatement ps = null;
        try {
            // Generated keys are requested so prepareQuery and transPrepareQuery can read them
            // after an update.
            ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            int len = params.length;
            HashMap<Integer, Object> pt;
            if (len == 1 && (params[0] instanceof HashMap)) {
                pt = (HashMap<Integer, Object>) params[0];
                for (Map.Entry<Integer, Object> item : pt.entrySet()) {
                    ps.setObject(item.getKey(), item.getValue());
                }
                pt = null;
            } else {
                for (int i = 0; i < len; i++) {
                    ps.setObject(i + 1, params[i]);
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return ps;
    }

    /**
     * Prepares one statement and keeps it in preparesStmt for repeated use by the prepares methods. The
     * connection is chosen like prepareQuery's and stays open until closeCon runs: at the next
     * prepares call, at the latest from finalize. Unlike prepare, this statement does not request
     * generated keys.
     */
    public final void prepares(String sql) {
        // Releases the statement and connection of an earlier prepares call before taking new
        // ones.
        closeCon();
        preparesConn = getCon(sql.charAt(0));
        try {
            preparesStmt = preparesConn.prepareStatement(sql);
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Binds the map onto the kept statement and reads every row as a string map. A statement keeps
     * earlier bound values until they are replaced, so a call that omits an index reuses the
     * previous value for it.
     */
    public final ArrayList<HashMap> preparesSelect(HashMap<Integer, Object> params) {
        ArrayList<HashMap> res = new ArrayList<>(0);
        try {
            preparesAssign(params);
            res = executeQuery(preparesStmt);

        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        return res;
    }

    /**
     * JSON form of preparesSelect; "[]" on failure.
     */
    public final String preparesSelectJson(HashMap<Integer, Object> params) {
        String res = "[]";
        try {
            preparesAssign(params);
            res = executeQueryJson(preparesStmt);

        } catch (Exception e) {
            log(e.toString());
        }
        return res;
    }

    /**
     * Typed form, with the same setter matching as getResults with a class.
     */
    public final <T> ArrayList<T> preparesSelect(HashMap<Integer, Object> params, Class<T> t) {
        ArrayList<T> res = new ArrayList<>(0);
        try {
            preparesAssign(params);
            res = executeQuery(preparesStmt, t);
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        return res;
    }

    /**
     * First column of the first row; only the result set is closed, and the kept statement stays
     * open.
     */
    public final String preparesOne(HashMap<Integer, Object> params) {
        ResultSet rs = null;
        String res = "";
        try {
            preparesAssign(params);
            rs = preparesStmt.executeQuery();
            if (rs.next()) {
                try {
                    res = rs.getString(1);
                } catch (Exception e) {
                    res = e.toString();
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Reads every row into one map, so each column ends with the last row's value, whereas
     * prepareRows reads only the first row.
     */
    public final HashMap<String, String> perparesRows(HashMap<Integer, Object> params) {
        HashMap<String, String> res = new HashMap<>(0);
        ResultSet rs = null;
        String v;
        try {
            preparesAssign(params);
            rs = preparesStmt.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            res = new HashMap<>(cn);
            v = "";
            while (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    res.put(data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Same column rules as prepareRowsJson, applied to the rows of the kept statement.
     */
    public final String perparesRowsJson(HashMap<Integer, Object> params) {
        String v;
        StringBuilder res = new StringBuilder("{");
        ResultSet rs = null;
        try {
            preparesAssign(params);
            rs = preparesStmt.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            v = "";
            int len = 0;
            char sc = '0', ec = '0';
            while (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    if (i > 1) {
                        res.append(",");
                    }
                    res.append("\"").append(data.getColumnName(i)).append("\":");
                    switch (v == null ? Types.NULL : data.getColumnType(i)) {
                        case Types.NULL:
                        case Types.BIGINT:
                        case Types.BIT:
                        case Types.DECIMAL:
                        case Types.DOUBLE:
                        case Types.FLOAT:
                        case Types.INTEGER:
                        case Types.NUMERIC:
                        case Types.REAL:
                        case Types.SMALLINT:
                        case Types.TINYINT:
                            res.append(v);
                            break;
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                            len = v.length();
                            if (len > 1) {
                                sc = v.charAt(0);
                                ec = v.charAt(len - 1);
                            }
                            if (len > 1 && ((sc == '[' && ec == ']') || (sc == '{' && ec == '}'))) {
                                res.append(v);
                            } else {
                                v = v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
                                res.append("\"").append(v).append("\"");
                            }
                            break;
                        default:
                            res.append("\"").append(v).append("\"");
                            break;
                    }
                }
            }
            v = null;
            data = null;
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        res.append("}");
        return res.toString();
    }

    /**
     * Fills one instance through BeanUtil.setProperty by column name, not through a setter lookup;
     * with several rows, the last row's values are the ones set last.
     */
    public final <T> T perparesRows(HashMap<Integer, Object> params, Class<T> t) {
        T res = null;
        ResultSet rs = null;
        Object v;
        try {
            res = t.newInstance();
            preparesAssign(params);
            rs = preparesStmt.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            v = "";
            while (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    BeanUtil.setProperty(res, data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * First column of every row from the kept statement, as text.
     */
    public final ArrayList<String> preparesCols(HashMap<Integer, Object> params) {
        ArrayList<String> res = new ArrayList<>(0);
        ResultSet rs = null;
        String v;
        try {
            preparesAssign(params);
            rs = preparesStmt.executeQuery();
            res = new ArrayList<>();
            v = "";
            while (rs.next()) {
                try {
                    v = rs.getString(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                res.add(v);
            }
            v = null;
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * JSON array of the first column over all rows of the kept statement.
     */
    public final String preparesColsJson(HashMap<Integer, Object> params) {
        String v;
        StringBuilder res = new StringBuilder("[");
        ResultSet rs = null;
        try {
            preparesAssign(params);
            rs = preparesStmt.executeQuery();
            ResultSetMetaData data = rs.getMetaData();
            v = "";
            int j = 0, len = 0;
            char sc = '0', ec = '0';
            while (rs.next()) {
                try {
                    v = rs.getString(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                if (j > 0) {
                    res.append(",");
                }
                switch (v == null ? Types.NULL : data.getColumnType(1)) {
                    case Types.NULL:
                    case Types.BIGINT:
                    case Types.BIT:
                    case Types.DECIMAL:
                    case Types.DOUBLE:
                    case Types.FLOAT:
                    case Types.INTEGER:
                    case Types.NUMERIC:
                    case Types.REAL:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                        res.append(v);
                        break;
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                        len = v.length();
                        if (len > 1) {
                            sc = v.charAt(0);
                            ec = v.charAt(len - 1);
                        }
                        if (len > 1 && ((sc == '[' && ec == ']') || (sc == '{' && ec == '}'))) {
                            res.append(v);
                        } else {
                            v = v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
                            res.append("\"").append(v).append("\"");
                        }
                        break;
                    default:
                        res.append("\"").append(v).append("\"");
                        break;
                }
                j++;
            }
            v = null;
            data = null;
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        res.append("]");
        return res.toString();
    }

    /**
     * A new instance per row, with only the first column set through BeanUtil.setProperty.
     */
    public final <T> ArrayList<T> preparesCols(HashMap<Integer, Object> params, Class<T> t) {
        ArrayList<T> res = new ArrayList<>(0);
        ResultSet rs = null;
        Object v;
        try {
            T rt = null;
            preparesAssign(params);
            rs = preparesStmt.executeQuery();
            res = new ArrayList<>();
            ResultSetMetaData data = rs.getMetaData();
            v = "";
            while (rs.next()) {
                try {
                    rt = t.newInstance();
                    v = rs.getObject(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                BeanUtil.setProperty(rt, data.getColumnName(1), v);
                res.add(rt);
            }

            v = null;
            data = null;
            rt = null;
        } catch (Exception e) {
            log(e.toString());
            res = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Returns the affected-row count. preparesStmt was prepared without generated keys, so lastId gets that
     * count here.
     */
    public final int preparesQuery(HashMap<Integer, Object> params) {
        int res = 0;
        try {
            preparesAssign(params);
            res = preparesStmt.executeUpdate();
            lastId = res;
        } catch (Exception e) {
            log(e.toString());
        }
        return res;
    }

    /**
     * Binding failures are logged and not thrown, so the following execute still runs with
     * whatever values are bound.
     */
    private final void preparesAssign(HashMap<Integer, Object> params) {
        try {
            for (Map.Entry<Integer, Object> item : params.entrySet()) {
                preparesStmt.setObject(item.getKey(), item.getValue());
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Closes the kept statement and its connection without clearing the fields, whereas closeCon()
     * also clears preparesConn.
     */
    private final void preparesClose() {
        try {
            preparesStmt.close();
        } catch (Exception e) {
        }
        closeCon(preparesConn);
    }

    /**
     * The execute helpers close the result set but leave the statement to the caller, which lets
     * the prepares methods run them on the kept statement again and again.
     */
    private final ArrayList<HashMap> executeQuery(PreparedStatement ps) {
        ArrayList<HashMap> res;
        try {
            ResultSet rs = ps.executeQuery();
            res = getResults(rs);
            rs.close();
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        return res;
    }

    /**
     * "[]" is returned if executing fails before getResultsJson runs.
     */
    private final String executeQueryJson(PreparedStatement ps) {
        String res = "[]";
        try {
            ResultSet rs = ps.executeQuery();
            res = getResultsJson(rs);
            rs.close();
        } catch (Exception e) {
            log(e.toString());
        }
        return res;
    }

    private final ArrayList<B> executeQuery2b(PreparedStatement ps) {
        ArrayList<B> res;
        try {
            ResultSet rs = ps.executeQuery();
            res = getResults2b(rs);
            rs.close();
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        return res;
    }

    private final <T> ArrayList<T> executeQuery(PreparedStatement ps, Class<T> t) {
        ArrayList<T> res;
        try {
            ResultSet rs = ps.executeQuery();
            res = getResults(rs, t);
            rs.close();
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        return res;
    }

    private final DbResults executeQuery2(PreparedStatement ps) {
        DbResults res;
        try {
            ResultSet rs = ps.executeQuery();
            res = getResults2(rs);
            rs.close();
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        return res;
    }

    /**
     * One map per row, sized for the column count; a value whose read throws is stored as the
     * exception text instead.
     */
    private final ArrayList<HashMap> getResults(ResultSet rs) {
        ArrayList<HashMap> res;
        HashMap<String, String> map;
        ResultSetMetaData data;
        String v;
        try {
            res = new ArrayList<>();
            map = null;
            data = rs.getMetaData();
            int cn = data.getColumnCount();
            v = "";
            while (rs.next()) {
                map = new HashMap<>(cn);
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    map.put(data.getColumnName(i), v);
                }
                res.add(map);
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        v = null;
        map = null;
        data = null;
        return res;
    }

    /**
     * Wraps each row in braces and separates rows with commas, so two rows give
     * [{"id":1},{"id":2}] and an empty result gives []. After a failure the partial text is still
     * closed with ].
     */
    private final String getResultsJson(ResultSet rs) {
        StringBuilder res = new StringBuilder("[");
        try {
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            String v = "";
            int j = 0, len = 0;
            char sc = '0', ec = '0';
            while (rs.next()) {
                if (j > 0) {
                    res.append(",");
                }
                res.append("{");
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    if (i > 1) {
                        res.append(",");
                    }
                    res.append("\"").append(data.getColumnName(i)).append("\":");
                    switch (v == null ? Types.NULL : data.getColumnType(i)) {
                        case Types.NULL:
                        case Types.BIGINT:
                        case Types.BIT:
                        case Types.DECIMAL:
                        case Types.DOUBLE:
                        case Types.FLOAT:
                        case Types.INTEGER:
                        case Types.NUMERIC:
                        case Types.REAL:
                        case Types.SMALLINT:
                        case Types.TINYINT:
                            res.append(v);
                            break;
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                            len = v.length();
                            if (len > 1) {
                                sc = v.charAt(0);
                                ec = v.charAt(len - 1);
                            }
                            if (len > 1 && ((sc == '[' && ec == ']') || (sc == '{' && ec == '}'))) {
                                res.append(v);
                            } else {
                                v = v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
                                res.append("\"").append(v).append("\"");
                            }
                            break;
                        default:
                            res.append("\"").append(v).append("\"");
                            break;
                    }
                }
                res.append("}");
                j++;
            }
            v = null;
            data = null;
        } catch (Exception e) {
            log(e.toString());
        }
        res.append("]");
        return res.toString();
    }

    /**
     * Every B of the result shares the one propertyMap built from the metadata.
     */
    private final ArrayList<B> getResults2b(ResultSet rs) {
        ArrayList<B> res;
        B map;
        ResultSetMetaData data;
        Object v;
        try {
            res = new ArrayList<>();
            map = null;
            data = rs.getMetaData();
            int cn = data.getColumnCount();
            HashMap<String, Class> propertyMap = new HashMap<>(cn);
            for (int c = 1; c <= cn; c++) {
                propertyMap.put(data.getColumnName(c), Class.forName(javaTypes.get(data.getColumnTypeName(c).toLowerCase())));
            }
            v = "";
            while (rs.next()) {
                map = new B(propertyMap);
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    map.put(data.getColumnName(i), v);
                }
                res.add(map);
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        v = null;
        map = null;
        data = null;
        return res;
    }

    /**
     * Resolves each column's setter once, before the rows, and caches its index by column name.
     * Only columns that have a setter are cached.
     */
    private final <T> ArrayList<T> getResults(ResultSet rs, Class<T> t) {
        ArrayList<T> res;
        T rt;
        ResultSetMetaData data;
        Object v;
        MethodAccess m;
        try {
            res = new ArrayList<>();
            rt = null;
            data = rs.getMetaData();
            int cn = data.getColumnCount();

            //cache
            HashMap<String, Integer> propertyMap = new HashMap<>(cn);
            m = MethodAccess.get(t);
            int index = 0;
            StringBuilder method;
            char ch;
            String cname = "";
            for (int c = 1; c <= cn; c++) {
                cname = data.getColumnName(c);
                method = new StringBuilder(cname);
                ch = method.charAt(0);
                if (ch >= 'a' && ch <= 'z') {
                    method.replace(0, 1, String.valueOf((char) (ch - 32)));
                }
                method.insert(0, "set");
                index = Arrays.asList(m.getMethodNames()).indexOf(method.toString());
                if (index >= 0) {
                    propertyMap.put(cname, index);
                }
            }
            cname = null;
            method = null;
            v = "";
            while (rs.next()) {
                rt = t.newInstance();
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    try {
                        // propertyMap has no entry for a column without a setter; unboxing that
                        // null throws, and the empty catch skips the column.
                        index = propertyMap.get(data.getColumnName(i));
                        if (index >= 0) {
                            m.invoke(rt, index, v);
                        }
                    } catch (Exception e) {
                    }
                }
                res.add(rt);
            }
        } catch (Exception e) {
            log(e.toString());
            res = null;
        }
        v = null;
        rt = null;
        data = null;
        m = null;
        return res;
    }

    /**
     * Column names go to the header slots and each row to a String array in column order. setCount
     * gets the number of rows read, while setTotalCount gets the instance's last count.
     */
    private final DbResults getResults2(ResultSet rs) {
        DbResults res = null;
        String v;
        String[] result = null;
        try {
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            res = new DbResults(cn);
            for (int i = 1; i <= cn; i++) {
                // Header slots are 0-based while JDBC columns start at 1, hence i - 1.
                res.setRows(i - 1, data.getColumnName(i));
            }

            int num = 0;
            v = "";
            while (rs.next()) {
                result = new String[cn];
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    result[i - 1] = v;
                }
                res.setCols(result);
                num++;
            }
            v = null;
            res.setCount(num);
            data = null;
            result = null;

            //use for getTotalCount()
            res.setTotalCount(getCount());

        } catch (Exception e) {
            log(e.toString());
        }
        return res;
    }

    /**
     * Plain-statement form of preRs: no binding, a read connection, and the armed count runs on
     * the same Statement after populate.
     */
    public final JkasResult rs(String sql) {
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        JkasResult jrs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            //JkasResult result
            jrs = new JkasResult();
            jrs.populate(rs);

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return jrs;
    }

    /**
     * Counts for any select, using the field set by countField or * when none is set. Example:
     * select * from user where a=1 limit 5 runs select count(*) as cnt from user where a=1 and
     * returns that number, which getCount also returns afterwards.
     */
    public final int selectCount(String sql) {
        int cnt = 0;
        Connection conn = getCon('s');
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            cnt = getCount(stmt, sql);
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return cnt;
    }

    /**
     * Unlike the prepared select methods, this binds the given params to the count query itself.
     * getPrepareCount closes the connection, so the closeCon here finds it already closed.
     */
    public final int preSelectCount(String sql, Object... params) {
        int cnt = 0;
        Connection conn = getCon('s');
        try {
            cnt = getPrepareCount(conn, sql, params);
        } catch (Exception e) {
            log(e.toString());
        } finally {
            closeCon(conn);
        }
        return cnt;
    }

    /**
     * One string map per row, and after the rows an armed count runs on the same Statement. On
     * failure the rows read so far are returned, not null.
     */
    public final ArrayList<HashMap> select(String sql) {
        ArrayList<HashMap> res = new ArrayList<>(0);
        HashMap<String, String> map = null;
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        String v;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            res = new ArrayList<>();

            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            v = "";
            while (rs.next()) {
                map = new HashMap<>(cn);
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    map.put(data.getColumnName(i), v);
                }
                res.add(map);
            }
            v = null;
            data = null;
            map = null;

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * JSON array form of select; an armed count runs afterwards on the same Statement.
     */
    public final String selectJson(String sql) {
        String res = "[]";
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            res = getResultsJson(rs);

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Setter indexes are resolved once per column before the rows are read, and a column without a
     * setter is skipped through the swallowed unboxing failure. On failure the instances built so
     * far are returned.
     */
    public final <T> ArrayList<T> select(String sql, Class<T> t) {
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList<T> res = new ArrayList<>(0);
        Object v;
        MethodAccess m;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            res = new ArrayList<>();

            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            v = "";
            T rt = null;
            HashMap<String, Integer> propertyMap = new HashMap<>(cn);
            m = MethodAccess.get(t);
            int index = 0;
            StringBuilder method;
            char ch;
            String cname = "";
            for (int c = 1; c <= cn; c++) {
                cname = data.getColumnName(c);
                method = new StringBuilder(cname);
                ch = method.charAt(0);
                if (ch >= 'a' && ch <= 'z') {
                    method.replace(0, 1, String.valueOf((char) (ch - 32)));
                }
                method.insert(0, "set");
                index = Arrays.asList(m.getMethodNames()).indexOf(method.toString());
                if (index >= 0) {
                    propertyMap.put(cname, index);
                }
            }
            cname = null;
            method = null;
            while (rs.next()) {
                rt = t.newInstance();
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    try {
                        index = propertyMap.get(data.getColumnName(i));
                        if (index >= 0) {
                            m.invoke(rt, index, v);
                        }
                    } catch (Exception e) {
                    }
                }
                res.add(rt);
            }
            v = null;
            rt = null;
            data = null;
            m = null;
            propertyMap = null;

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * One B per row, all sharing propertyMap; an armed count runs after the rows.
     */
    public final ArrayList<B> select2b(String sql) {
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        Object v;
        ArrayList<B> res = new ArrayList<>(0);
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            res = new ArrayList<>();

            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            HashMap<String, Class> propertyMap = new HashMap<>(cn);
            for (int c = 1; c <= cn; c++) {
                propertyMap.put(data.getColumnName(c), Class.forName(javaTypes.get(data.getColumnTypeName(c).toLowerCase())));
            }
            B bean = null;
            v = "";
            while (rs.next()) {
                bean = new B(propertyMap);
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    bean.put(data.getColumnName(i), v);
                }
                res.add(bean);
            }
            v = null;
            bean = null;
            data = null;

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Builds the header from column names and one String array per row. The armed count runs
     * before setTotalCount, so the total reflects this query only when countField was set, and
     * otherwise the previous count. A failure can leave a partly filled DbResults or null.
     */
    public final DbResults select2(String sql) {
        DbResults res = null;
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        String v;
        String[] result = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            res = new DbResults(cn);
            for (int i = 1; i <= cn; i++) {
                res.setRows(i - 1, data.getColumnName(i));
            }

            int num = 0;
            v = "";
            while (rs.next()) {
                result = new String[cn];
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    result[i - 1] = v;
                }
                res.setCols(result);
                num++;
            }
            v = null;
            res.setCount(num);
            data = null;
            result = null;

            //init count for select_count
            setCount(stmt, sql);

            //use for getTotalCount()
            res.setTotalCount(getCount());

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * First column of the first row; unlike prepareOne, a failure returns the empty string, not
     * null.
     */
    public final String getOne(String sql) {
        String res = "";
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                try {
                    res = rs.getString(1);
                } catch (Exception e) {
                    res = e.toString();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * First row only; after a failure the map is returned as far as it was filled, not null.
     */
    public final HashMap<String, String> getRows(String sql) {
        HashMap<String, String> res = new HashMap<>(0);
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        String v;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            res = new HashMap<>(cn);
            v = "";
            if (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    res.put(data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Statement form of prepareRowsJson: first row only, and {} when there is none.
     */
    public final String getRowsJson(String sql) {
        String v;
        StringBuilder res = new StringBuilder("{");
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            v = "";
            int len = 0;
            char sc = '0', ec = '0';
            if (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getString(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    if (i > 1) {
                        res.append(",");
                    }
                    res.append("\"").append(data.getColumnName(i)).append("\":");
                    switch (v == null ? Types.NULL : data.getColumnType(i)) {
                        case Types.NULL:
                        case Types.BIGINT:
                        case Types.BIT:
                        case Types.DECIMAL:
                        case Types.DOUBLE:
                        case Types.FLOAT:
                        case Types.INTEGER:
                        case Types.NUMERIC:
                        case Types.REAL:
                        case Types.SMALLINT:
                        case Types.TINYINT:
                            res.append(v);
                            break;
                        case Types.VARCHAR:
                        case Types.LONGVARCHAR:
                            len = v.length();
                            if (len > 1) {
                                sc = v.charAt(0);
                                ec = v.charAt(len - 1);
                            }
                            if (len > 1 && ((sc == '[' && ec == ']') || (sc == '{' && ec == '}'))) {
                                res.append(v);
                            } else {
                                v = v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
                                res.append("\"").append(v).append("\"");
                            }
                            break;
                        default:
                            res.append("\"").append(v).append("\"");
                            break;
                    }
                }
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        res.append("}");
        return res.toString();
    }

    /**
     * First row as a B; null when there is no row or on failure.
     */
    public final B getRows2b(String sql) {
        B res = null;
        Connection conn = getCon('s');
        Statement stmt = null;
        ResultSet rs = null;
        Object v;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            HashMap<String, Class> propertyMap = new HashMap<>(cn);
            for (int c = 1; c <= cn; c++) {
                propertyMap.put(data.getColumnName(c), Class.forName(javaTypes.get(data.getColumnTypeName(c).toLowerCase())));
            }
            v = "";
            if (rs.next()) {
                res = new B(propertyMap);
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    res.put(data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Returns the instance even when no row matched, with its fields unset; the result is null
     * only when t could not be instantiated. getCon() routes the call as a read.
     */
    public final <T> T getRows(String sql, Class<T> t) {
        T rt = null;
        String cname;
        Connection conn = getCon();
        Statement stmt = null;
        ResultSet rs = null;
        MethodAccess m;
        Object v;
        StringBuilder method;
        try {
            rt = t.newInstance();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            m = MethodAccess.get(t);
            int index = 0;
            char ch;
            cname = "";
            v = "";
            if (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    cname = data.getColumnName(i);
                    method = new StringBuilder(cname);
                    ch = method.charAt(0);
                    if (ch >= 'a' && ch <= 'z') {
                        method.replace(0, 1, String.valueOf((char) (ch - 32)));
                    }
                    method.insert(0, "set");
                    index = Arrays.asList(m.getMethodNames()).indexOf(method.toString());
                    if (index >= 0) {
                        try {
                            v = rs.getObject(i);
                        } catch (Exception e) {
                            v = e.toString();
                        }
                        m.invoke(rt, index, v);
                    }
                }
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                cname = null;
                method = null;
                m = null;
                v = null;
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return rt;
    }

    /**
     * Unlike prepareRowsObj, this reads only the first row and keeps the getObject values.
     */
    public final HashMap<String, Object> getRowsObj(String sql) {
        HashMap<String, Object> res = new HashMap<>(0);
        Connection conn = getCon();
        Statement stmt = null;
        ResultSet rs = null;
        Object v;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            res = new HashMap<>(cn);
            v = "";
            if (rs.next()) {
                for (int i = 1; i <= cn; i++) {
                    try {
                        v = rs.getObject(i);
                    } catch (Exception e) {
                        v = e.toString();
                    }
                    res.put(data.getColumnName(i), v);
                }
            }
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * First column of every row as text; an armed count runs afterwards.
     */
    public final ArrayList<String> getCols(String sql) {
        ArrayList<String> res = new ArrayList<>(0);
        Connection conn = getCon();
        Statement stmt = null;
        ResultSet rs = null;
        String v;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            res = new ArrayList<>();
            v = "";
            while (rs.next()) {
                try {
                    v = rs.getString(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                res.add(v);
            }
            v = null;

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * JSON array of the first column's values, with the same type rules as getRowsJson.
     */
    public final String getColsJson(String sql) {
        StringBuilder res = new StringBuilder("[");
        Connection conn = getCon();
        Statement stmt = null;
        ResultSet rs = null;
        String v;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            ResultSetMetaData data = rs.getMetaData();
            v = "";
            int j = 0, len = 0;
            char sc = '0', ec = '0';
            while (rs.next()) {
                try {
                    v = rs.getString(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                if (j > 0) {
                    res.append(",");
                }
                switch (v == null ? Types.NULL : data.getColumnType(1)) {
                    case Types.NULL:
                    case Types.BIGINT:
                    case Types.BIT:
                    case Types.DECIMAL:
                    case Types.DOUBLE:
                    case Types.FLOAT:
                    case Types.INTEGER:
                    case Types.NUMERIC:
                    case Types.REAL:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                        res.append(v);
                        break;
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                        len = v.length();
                        if (len > 1) {
                            sc = v.charAt(0);
                            ec = v.charAt(len - 1);
                        }
                        if (len > 1 && ((sc == '[' && ec == ']') || (sc == '{' && ec == '}'))) {
                            res.append(v);
                        } else {
                            v = v.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"");
                            res.append("\"").append(v).append("\"");
                        }
                        break;
                    default:
                        res.append("\"").append(v).append("\"");
                        break;
                }
                j++;
            }
            v = null;
            data = null;

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        res.append("]");
        return res.toString();
    }

    /**
     * One B per row holding only the first column.
     */
    public final ArrayList<B> getCols2b(String sql) {
        ArrayList<B> res = new ArrayList<>(0);
        Connection conn = getCon();
        Statement stmt = null;
        ResultSet rs = null;
        Object v;
        try {
            B rt = null;
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            res = new ArrayList<>();
            ResultSetMetaData data = rs.getMetaData();
            int cn = data.getColumnCount();
            HashMap<String, Class> propertyMap = new HashMap<>();
            for (int c = 1; c <= cn; c++) {
                propertyMap.put(data.getColumnName(c), Class.forName(javaTypes.get(data.getColumnTypeName(c).toLowerCase())));
            }
            v = "";
            while (rs.next()) {
                try {
                    rt = new B(propertyMap);
                    v = rs.getObject(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                rt.put(data.getColumnName(1), v);
                res.add(rt);
            }
            v = null;
            data = null;
            rt = null;

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * The setter is resolved once from the first column. Unlike prepareCols with a class, an
     * instance is added for every row even when no setter matched.
     */
    public final <T> ArrayList<T> getCols(String sql, Class<T> t) {
        ArrayList<T> res = new ArrayList<>(0);
        Connection conn = getCon();
        Statement stmt = null;
        ResultSet rs = null;
        MethodAccess m;
        Object v;
        try {
            T rt = null;
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            res = new ArrayList<>();
            ResultSetMetaData data = rs.getMetaData();
            m = MethodAccess.get(t);
            int index = 0;
            StringBuilder method;
            char ch;
            String cname = data.getColumnName(1);
            method = new StringBuilder(cname);
            ch = method.charAt(0);
            if (ch >= 'a' && ch <= 'z') {
                method.replace(0, 1, String.valueOf((char) (ch - 32)));
            }
            method.insert(0, "set");
            index = Arrays.asList(m.getMethodNames()).indexOf(method.toString());
            cname = null;
            method = null;
            v = "";
            while (rs.next()) {
                try {
                    rt = t.newInstance();
                    v = rs.getObject(1);
                } catch (Exception e) {
                    v = e.toString();
                }
                if (index >= 0) {
                    m.invoke(rt, index, v);
                }
                res.add(rt);
            }
            v = null;
            data = null;
            rt = null;
            m = null;

            //init count for select_count
            setCount(stmt, sql);

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Runs an update routed by the first SQL character as in prepareQuery, and returns the
     * generated key or the affected-row count. lastId is set after the finally, so after a failure
     * it stores the 0 or the count reached.
     */
    public final int query(String sql) {
        int res = 0;
        Connection conn = getCon(sql.charAt(0));
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // Generated keys are requested from every database except SQLite, which executes the
            // plain form.
            if (!issqlite) {
                res = stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                res = stmt.executeUpdate(sql);
            }

            if (res > 0) {
                ResultSet rs = stmt.getGeneratedKeys();
                if (rs.next()) {
                    res = rs.getInt(1);
                }
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        lastId = res;
        return res;
    }

    /**
     * Adds each SQL text to one batch on a write connection and returns the per-statement counts,
     * or null on failure.
     */
    public final int[] batchQuery(ArrayList<String> sqls) {
        int[] res = null;
        Connection conn = getCon('w');
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            for (String sql : sqls) {
                stmt.addBatch(sql);
            }
            res = stmt.executeBatch();
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            closeCon(conn);
        }
        return res;
    }

    /**
     * Starts a transaction on a write connection kept in tconn. Calls go in this order:
     * transStart, any trans query methods, transCommit or transRollback, then transEnd to close
     * tconn. Returns true once auto-commit is off; failures are swallowed and give false.
     */
    public final boolean transStart() {
        boolean res = false;
        tconn = getCon('w');
        try {
            tconn.setAutoCommit(false);
            if (tconn != null) {
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Same as query but on tconn; only the statement is closed, so later calls join the same
     * transaction.
     */
    public final int transQuery(String sql) {
        int res = 0;
        Statement stmt = null;
        try {
            stmt = tconn.createStatement();
            if (!issqlite) {
                res = stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            } else {
                res = stmt.executeUpdate(sql);
            }
            if (res > 0) {
                ResultSet rs = stmt.getGeneratedKeys();
                if (rs.next()) {
                    res = rs.getInt(1);
                }

                try {
                    rs.close();
                } catch (Exception e) {
                }

            }

        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        lastId = res;
        return res;
    }

    /**
     * Batch on tconn; the statement closes and the connection stays open for the transaction.
     */
    public final int[] transBatchQuery(ArrayList<String> sqls) {
        int[] res = null;
        Statement stmt = null;
        try {
            stmt = tconn.createStatement();
            for (String sql : sqls) {
                stmt.addBatch(sql);
            }
            res = stmt.executeBatch();
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * The map is passed as prepare's single argument, so its keys are 1-based indexes. Returns the
     * generated key or the affected count, as prepareQuery does.
     */
    public final int transPrepareQuery(String sql, HashMap<Integer, Object> params) {
        int res = 0;
        PreparedStatement ps = null;
        try {
            ps = prepare(tconn, sql, params);
            res = ps.executeUpdate();
            if (res > 0) {
                ResultSet rs = ps.getGeneratedKeys();
                if (rs.next()) {
                    res = rs.getInt(1);
                }
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            lastId = res;
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Batch of parameter maps on tconn, each map one entry keyed by 1-based index.
     */
    public final int[] transPrepareBatchQuery(String sql, ArrayList<HashMap<Integer, Object>> params) {
        int[] res = null;
        PreparedStatement ps = null;
        try {
            ps = tconn.prepareStatement(sql);
            for (HashMap<Integer, Object> param : params) {
                for (Map.Entry<Integer, Object> item : param.entrySet()) {
                    ps.setObject(item.getKey(), item.getValue());
                }
                ps.addBatch();
            }
            res = ps.executeBatch();
        } catch (Exception e) {
            log(e.toString());
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * Failures are swallowed without logging and show only as the false result.
     */
    public final boolean transCommit() {
        boolean res = false;
        try {
            tconn.commit();
            res = true;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Unlike transCommit, a failure is logged here.
     */
    public final boolean transRollback() {
        boolean res = false;
        try {
            tconn.rollback();
            res = true;
        } catch (Exception e) {
            log(e.toString());
        }
        return res;
    }

    /**
     * Closes tconn, which still refers to the closed connection afterwards, so further trans calls
     * need a new transStart.
     */
    public final void transEnd() {
        closeCon(tconn);
    }

    /**
     * Calls without a tag count as reads.
     */
    private final Connection getCon() {
        return getCon('s');
    }

    /**
     * Chooses in order: the one-shot temp source, then the instance's fixed source, then in
     * cluster mode a read source for tag s or a write source otherwise, and else ds. Example:
     * after setTempSource("x"), the next query uses x and the one after it takes the normal route.
     * Failures are logged and null is returned.
     */
    private final Connection getCon(char c) {
        Connection conn = null;
        try {
            if (usetempds && tempds != null) {
                conn = getTempCon();
                usetempds = false;
                tempds = null;
            } else if (usealltempds && alltempds != null) {
                conn = getAllTempCon();
            } else {
                if (cluster_enable) {
                    if (c == 's') {
                        conn = getReadCon();
                    } else {
                        conn = getWriteCon();
                    }
                } else {
                    conn = ds.getConnection();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return conn;
    }

    /**
     * Connection from the one-shot source; a failure is logged and gives null.
     */
    private final Connection getTempCon() {
        Connection conn = null;
        try {
            conn = tempds.getConnection();
        } catch (Exception e) {
            log(e.toString());
        }
        return conn;
    }

    /**
     * Connection from the fixed source of this instance; a failure is logged and gives null.
     */
    private final Connection getAllTempCon() {
        Connection conn = null;
        try {
            conn = alltempds.getConnection();
        } catch (Exception e) {
            log(e.toString());
        }
        return conn;
    }

    /**
     * Round-robin over dsw: the polled index is offered back right after its connection is taken,
     * so the next call gets the next source. An empty array falls back to ds.
     */
    private final Connection getWriteCon() {
        Connection conn = null;
        try {
            if (dsw.length > 0) {
                //get write connection
                int index = wqueue.poll(); // get index write ds
                conn = dsw[index].getConnection();
                wqueue.offer(index);
            } else {
                conn = ds.getConnection();
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return conn;
    }

    /**
     * Same rotation over dsr and rqueue for reads, with ds as the fallback for an empty array.
     */
    private final Connection getReadCon() {
        Connection conn = null;
        try {
            if (dsr.length > 0) {
                int index = rqueue.poll();
                conn = dsr[index].getConnection();
                rqueue.offer(index);
            } else {
                conn = ds.getConnection();
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return conn;
    }

    /**
     * Closes only an open connection, so closing one that setPrepareCount or getPrepareCount
     * already closed does nothing.
     */
    private final void closeCon(Connection conn) {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.close();
                conn = null;
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Closes the kept prepares statement and connection. preparesConn is cleared, while
     * preparesStmt keeps pointing at the closed statement until prepares replaces it.
     */
    private final void closeCon() {
        try {
            if (preparesStmt != null) {
                try {
                    preparesStmt.close();
                } catch (Exception e) {
                }
            }
            if (preparesConn != null && !preparesConn.isClosed()) {
                preparesConn.close();
                preparesConn = null;
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Only the prepares resources are released here; tconn is closed only by transEnd.
     */
    @Override
    protected final void finalize() {
        closeCon();
    }

}
