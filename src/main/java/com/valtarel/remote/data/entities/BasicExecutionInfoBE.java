/*
 * Persists one execution run through OrmLite annotations, with a generated id, start and finish
 * times and an execution status. Equality and hash code use only the two timestamps. Two rows with
 * different ids or statuses but the same times are therefore equal. The nested comparator orders
 * entries newest start first, and two string constants hold the column names of the finish
 * timestamp and status fields.
 */
package com.valtarel.remote.data.entities;

import com.valtarel.remote.serveraccess.common.ExecutionStatusEnum;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

@DatabaseTable(tableName = "BasicExecutionInfoBE")
public class BasicExecutionInfoBE implements Serializable {

   @SuppressWarnings("unused")
   private static final long serialVersionUID = 8180192462957271661L;

   @DatabaseField(generatedId = true)
   private int id;

   @DatabaseField
   private Date startTimestamp;

   @DatabaseField
   private Date finishTimestamp;

   /**
    * A new entry reports IDLE until setExecutionStatus changes it.
    */
   @DatabaseField
   private ExecutionStatusEnum executionStatus = ExecutionStatusEnum.IDLE;

   // for OrmLite
   protected BasicExecutionInfoBE() {
   }

   public int getId() {
      return id;
   }

   public Date getStartTimestamp() {
      return startTimestamp;
   }

   public void setStartTimestamp(Date startTimestamp) {
      this.startTimestamp = startTimestamp;
   }

   public Date getFinishTimestamp() {
      return finishTimestamp;
   }

   public void setFinishTimestamp(Date finishTimestamp) {
      this.finishTimestamp = finishTimestamp;
   }
   
   public ExecutionStatusEnum getExecutionStatus() {
      return executionStatus;
   }

   public void setExecutionStatus(ExecutionStatusEnum executionStatus) {
      this.executionStatus = executionStatus;
   }

   @Override
   public String toString() {
      // The id and status are left out, so entries that differ only in those print the same.
      return "AbstractExecutionInfo [startTimestamp=" + startTimestamp
            + ", finishTimestamp=" + finishTimestamp + "]";
   }

   
   @Override
   public int hashCode() {
      // Combines the finish timestamp and then the start timestamp with prime 31, a null counting
      // as 0; with both null the result is 31 * (31 * 1 + 0) + 0 = 961.
      final int prime = 31;
      int result = 1;
      result = prime * result
            + ((finishTimestamp == null) ? 0 : finishTimestamp.hashCode());
      result = prime * result
            + ((startTimestamp == null) ? 0 : startTimestamp.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      BasicExecutionInfoBE other = (BasicExecutionInfoBE) obj;
      // Each timestamp is compared null-safely: two nulls match, and null against a set value does
      // not.
      if (finishTimestamp == null) {
         if (other.finishTimestamp != null)
            return false;
      } else if (!finishTimestamp.equals(other.finishTimestamp))
         return false;
      if (startTimestamp == null) {
         if (other.startTimestamp != null)
            return false;
      } else if (!startTimestamp.equals(other.startTimestamp))
         return false;
      return true;
   }

   /**
    * The strings match the Java field names finishTimestamp and executionStatus, which OrmLite
    * uses as column names by default.
    */
   public static final String POOL_TIMESTAMP_FIELD_NAME = "finishTimestamp";
   public static final String EXECUTION_STATUS_FIELD_NAME = "executionStatus";

   public static class TimestampComparator implements Comparator<BasicExecutionInfoBE> {
      @Override
      public int compare(BasicExecutionInfoBE arg0, BasicExecutionInfoBE arg1) {
         // Negating the natural Date order sorts descending, so a run started at 10:00 comes
         // before one started at 09:00; every compared entry needs a start timestamp.
         return -(arg0.getStartTimestamp().compareTo(arg1.getStartTimestamp()));
      }
   }
}
