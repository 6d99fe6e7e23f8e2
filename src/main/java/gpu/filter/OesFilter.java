package gpu.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * First pass for video frames: samples an external OES texture (a SurfaceTexture fed by a
 * decoder) and draws it as an ordinary 2D image for the passes after it.
 */
public class OesFilter extends FilterBase {
    private static final String OES_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    private static final String OES_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    /**
     * The external texture to bind for the draw in progress; -1 outside onDraw.
     */
    public int externalTextureId = -1;

    public OesFilter() {
        super(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
    }

    /**
     * FilterBase binds its input as GL_TEXTURE_2D, so the id is kept here and bound to the
     * external target in onDrawArraysPre instead.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        externalTextureId = textureId;
        super.onDraw(-1, cubeBuffer, textureBuffer);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        externalTextureId = -1;
    }

    @Override
    public void onDrawArraysPre() {
        if (externalTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
            GLES20.glUniform1i(inputTextureUniform, 0);
        }
    }
}
