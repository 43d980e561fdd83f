package brameza.commerce.model;

/**
 * 文件上传参数：ACTION 为上传地址 BaseUrls.UPLOAD_URL 之后的路径
 */
public class FileUploadEntity extends BaseReq {
    public String ACTION;
}
