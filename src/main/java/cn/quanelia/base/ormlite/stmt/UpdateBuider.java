/*
 * Collects column values for an SQL update into the public ContentValues cvs, taken either from an
 * entity's fields or from a map keyed by field names. Both addValue methods walk
 * tableInfo.allField and tableInfo.allColumnNames in parallel, so the field at index i is written
 * under the column at index i. Each value is converted by DBTransforFactory.getColumnValue,
 * unquoted if it is a String, and dropped when isFieldNullValue reports it as null.
 */
package cn.quanelia.base.ormlite.stmt;

import android.content.ContentValues;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.ormlite.dao.DBTransforFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class UpdateBuider<T extends ZWDatabaseBo> extends StmtBuilder {

    /**
     * Accumulates pairs across calls; putting a column a second time replaces its earlier value,
     * as ContentValues keys are unique.
     */
    public ContentValues cvs = new ContentValues();

    public UpdateBuider(Class<T> clazz) {
        super(clazz);
    }


    /**
     * Fields whose names appear in names are skipped; passing no names writes every field whose
     * value is not null.
     */
    public void addValue(T paramT, String... names) {
        for (int index = 0; index < this.tableInfo.allField.size(); ++index) {
            Field field = this.tableInfo.allField.get(index);
            try {
                boolean hasExcludeField = false;
                for (String fieldName : names) {
                    if (field.getName().equals(fieldName)) {
                        hasExcludeField = true;
                        break;
                    }
                }

                field.setAccessible(true);
                Object obj = DBTransforFactory.getColumnValue(field.get(paramT));
                // string column values come back quoted; strip the quotes
                if (obj instanceof String) {
                    String str = (String) obj;
                    // For example a converted value 'Tom' of length 5 becomes substring(1, 4), the
                    // three characters between the quotes.
                    obj = str.substring(1, str.length() - 1);
                }

                if (!DBTransforFactory.isFieldNullValue(obj) && hasExcludeField == false) {
                    String colName = this.tableInfo.allColumnNames.get(index);
                    // Reflection picks the put overload for the value's exact runtime class, so an
                    // Integer goes to put(String, Integer); a class with no such overload throws
                    // NoSuchMethodException, which is caught so only this column is skipped and
                    // the loop goes on.
                    ContentValues.class.getMethod("put",
                            new Class[]{String.class, obj.getClass()}).invoke(cvs,
                            new Object[]{colName, obj});
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys are Java field names, not column names; keys matching no field are ignored, and no
     * exclusion list applies here.
     */
    public void addValue(Map<String, Object> values) {
        for (int index = 0; index < this.tableInfo.allField.size(); ++index) {
            Field field = this.tableInfo.allField.get(index);
            String colName = this.tableInfo.allColumnNames.get(index);
            if (values.containsKey(field.getName())) {
                try {
                    Object value = values.get(field.getName());
                    Object obj = DBTransforFactory.getColumnValue(value);
                    if (obj instanceof String) {
                        String str = (String) obj;
                        obj = str.substring(1, str.length() - 1);
                    }

                    if (!DBTransforFactory.isFieldNullValue(obj)) {
                        ContentValues.class.getMethod("put",
                                new Class[]{String.class, obj.getClass()}).invoke(cvs,
                                new Object[]{colName, obj});
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    protected void appendWhereStr(String condition) {
        whereBuffer.length();
        // The condition is appended as given, so the caller supplies any joining text such as AND.
        whereBuffer.append(condition);
    }


    @Override
    public String getSql() {
        return null;
    }
}
