/*
 * Turns a self-service rule row into home page settings. The one-argument constructor reads the
 * rule id and maps each comma-separated letter of "selectedbill" through a fixed table to a bill
 * entity and a display name from AuditBillModel. It skips letters the table lacks and entities
 * already added. The two-argument constructor runs it first and then copies each common problem
 * row into a CommProblem. The lists start empty, and only those constructors fill them, in input
 * order.
 */
package kd.wtc.wtss.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtss.common.dto.mobilebill.AuditBillModel;

/**
 * Home page configuration of a self-service rule: the bill types the rule offers (from its
 * "selectedbill" letters) and, for the personal home, the common problems it shows.
 */
public class MobileHomeConf implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * "selectedbill" letter → {self-service bill entity, bill type code of AuditBillModel}. Letter
     * B (the application bill list) is no bill type.
     */
    private static final Map<String, String[]> BILL_LETTERS = new LinkedHashMap<>(8);

    static {
        // The second element is passed to Integer.parseInt each time the letter is used, so it
        // must stay a plain decimal number.
        BILL_LETTERS.put("A", new String[]{"wtabm_vaapplyself", "2"});
        BILL_LETTERS.put("C", new String[]{"wtom_otbillself", "3"});
        BILL_LETTERS.put("D", new String[]{"wts_swshiftselfbill", "5"});
        BILL_LETTERS.put("E", new String[]{"wtam_busitripselfbill", "1"});
        BILL_LETTERS.put("F", new String[]{"wtpm_supsignself", "4"});
    }

    private Long ruleId;

    /**
     * Both lists start empty, so a rule with no bills or no problems gives empty lists rather than
     * null, unless a setter puts null in.
     */
    private List<BillType> billTypes = new ArrayList<>(8);

    private List<CommProblem> commProblems = new ArrayList<>(8);

    public MobileHomeConf() {
    }

    /**
     * From a rule row holding at least "id" and "selectedbill".
     */
    public MobileHomeConf(DynamicObject rule) {
        this.ruleId = rule.getLong("id");
        String selectedBill = rule.getString("selectedbill");
        // A null value leaves billTypes empty; the return only ends this constructor, so the
        // two-argument constructor still goes on to add the common problems.
        if (selectedBill == null) {
            return;
        }
        // Example: "A, B,A,F" splits to A, " B", A and F. After trimming, B is not in the table
        // and the second A repeats wtabm_vaapplyself, so two bill types result: wtabm_vaapplyself
        // with the name for code 2, then wtpm_supsignself with the name for code 4. An empty
        // string splits to one empty letter, which the table lacks.
        for (String letter : selectedBill.split(",")) {
            String[] bill = BILL_LETTERS.get(letter.trim());
            if (bill == null || containsEntity(bill[0])) {
                continue;
            }
            billTypes.add(new BillType(bill[0], AuditBillModel.getBillTypeName(Integer.parseInt(bill[1]))));
        }
    }

    /**
     * From a rule row and its common problems (rows of wtp_attcommproblem in display order).
     */
    public MobileHomeConf(DynamicObject rule, DynamicObject[] commPros) {
        this(rule);
        // A null array leaves commProblems empty.
        if (commPros == null) {
            return;
        }
        // Rows are copied in array order; index is copied as a value, but nothing here sorts by
        // it.
        for (DynamicObject problem : commPros) {
            CommProblem commProblem = new CommProblem();
            commProblem.setId(problem.getLong("id"));
            commProblem.setQuestion(problem.getString("question"));
            commProblem.setAnswerTag(problem.getString("answer_tag"));
            commProblem.setIndex(problem.getInt("index"));
            commProblem.setModifyTime(problem.getDate("modifytime"));
            commProblems.add(commProblem);
        }
    }

    /**
     * Linear scan of the bill types added so far; used only during construction to drop duplicate
     * entities.
     */
    private boolean containsEntity(String entityId) {
        for (BillType billType : billTypes) {
            if (entityId.equals(billType.getEntityId())) {
                return true;
            }
        }
        return false;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public List<BillType> getBillTypes() {
        return billTypes;
    }

    /**
     * Replaces the list wholesale; no duplicate check runs on a list set here.
     */
    public void setBillTypes(List<BillType> billTypes) {
        this.billTypes = billTypes;
    }

    public List<CommProblem> getCommProblems() {
        return commProblems;
    }

    public void setCommProblems(List<CommProblem> commProblems) {
        this.commProblems = commProblems;
    }

    /**
     * A common problem shown on the personal home page.
     */
    public static class CommProblem implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long id;

        private String question;

        private String answerTag;

        private int index;

        private Date modifyTime;

        public CommProblem() {
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswerTag() {
            return answerTag;
        }

        public void setAnswerTag(String answerTag) {
            this.answerTag = answerTag;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Date getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(Date modifyTime) {
            this.modifyTime = modifyTime;
        }
    }

    /**
     * A bill type offered by the rule: the self-service bill entity and its display name.
     */
    public static class BillType implements Serializable {

        private static final long serialVersionUID = 1L;

        private String entityId;

        private String billName;

        public BillType() {
        }

        public BillType(String entityId, String billName) {
            this.entityId = entityId;
            this.billName = billName;
        }

        public String getEntityId() {
            return entityId;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }

        public String getBillName() {
            return billName;
        }

        public void setBillName(String billName) {
            this.billName = billName;
        }
    }
}
