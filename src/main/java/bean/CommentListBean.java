package bean;

/**
 * One comment on a post: a reply's fields, with its replies count and likes.
 */
public class CommentListBean extends CommentDetailBean {
    private String reply_num;
    private String is_praise;
    private String praise_num;

    public String getReply_num() {
        return reply_num;
    }

    public String getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(String is_praise) {
        this.is_praise = is_praise;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }
}
