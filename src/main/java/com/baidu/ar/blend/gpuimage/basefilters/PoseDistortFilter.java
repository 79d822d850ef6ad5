/*
 * Warps an image in an OpenGL ES 2.0 fragment shader by moving each pixel's sample point around
 * landmark positions given as uniforms. The Java side looks up the uniform locations once the base
 * class has initialised, then passes values on through the base setters. All geometry runs per
 * fragment on the GPU. If passThrough is 1 the texture is copied unchanged; otherwise
 * selectedMagicType chooses a cup warp from two centres, a drip warp from three, or a body warp
 * built from a head and a foot point. The selected type is kept in a static, so each newly
 * initialised instance starts with the last one chosen.
 */
package com.baidu.ar.blend.gpuimage.basefilters;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Log;

/**
 * Every warp samples the texture at textureCoordinate plus an offset. Where the offset points
 * toward a reference column, content near that column is spread wider on screen; where it points
 * away, content is drawn in toward the column.
 */
public class PoseDistortFilter extends GLFilterBase {

    // Shared by all instances and re-applied whenever a filter is initialised.
    private static int magicType = 0;

    /**
     * Location of the float that sets how far, in texture units, the warp reaches sideways from
     * each reference column. Like every location here, glGetUniformLocation returns -1 if the name
     * is not an active uniform of the linked program.
     */
    private int effectLocation;
    /**
     * The head and foot centres are read only by the body warp, which runs when selectedMagicType
     * is neither 1 nor 2.
     */
    private int headCenterLocation;
    private int footCenterLocation;
    /**
     * The cup centres are read only when selectedMagicType is 1.
     */
    private int cupHeadCenterLocation;
    private int cupLegCenterLocation;
    /**
     * The three drip centres are read only when selectedMagicType is 2.
     */
    private int dripCircleCenterLocation;
    private int dripTopCenterLocation;
    private int dripFootCenterLocation;

    /**
     * The integer that chooses the warp branch inside switchMagicType.
     */
    private int selectedMagicTypeLocation;
    /**
     * The integer checked first in the shader's main.
     */
    private int passThroughLocation;

    public PoseDistortFilter() {
        // The shader strings are static final constants, so they are set when the class loads and
        // are ready here even though they are declared further down.
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        // Runs before any lookup below, so getProgram() returns the program the base class set up.
        super.onInit();
        // Each string must match a uniform name in FRAGMENT_SHADER exactly. The lookups are
        // independent, so their order does not matter.
        this.headCenterLocation = GLES20.glGetUniformLocation(this.getProgram(), "headCenter");
        this.footCenterLocation = GLES20.glGetUniformLocation(this.getProgram(), "footCenter");
        this.effectLocation = GLES20.glGetUniformLocation(this.getProgram(), "effect");
        this.selectedMagicTypeLocation = GLES20.glGetUniformLocation(this.getProgram(), "selectedMagicType");
        this.cupLegCenterLocation = GLES20.glGetUniformLocation(this.getProgram(), "cupLegCenter");
        this.dripTopCenterLocation = GLES20.glGetUniformLocation(this.getProgram(), "dripTopCenter");
        this.passThroughLocation = GLES20.glGetUniformLocation(this.getProgram(), "passThrough");
        this.dripFootCenterLocation = GLES20.glGetUniformLocation(this.getProgram(), "dripFootCenter");
        this.cupHeadCenterLocation = GLES20.glGetUniformLocation(this.getProgram(), "cupHeadCenter");
        this.dripCircleCenterLocation = GLES20.glGetUniformLocation(this.getProgram(), "dripCircleCenter");
        // Pushes the shared static selection into this program, so a filter created after another
        // instance changed the type renders the same warp.
        setSelectedMagicType(magicType);
    }

    /**
     * Within a column of half-width effect around the reference x, scale = (effect - |refX - x|) /
     * effect, and outside it scale is 0. For example, with effect 0.2 and a pixel 0.05 from the
     * column, scale is 0.75. The head, hip and foot bands of the body warp, the cup's upper band
     * and the drip's lower band weight by scale*(1-scale), which gives 0.1875 here and is 0 both
     * on the column and at its edge.
     */
    public void setEffect(float value) {
        // Keep the value positive, because the shader divides by it to get scale.
        setFloat(effectLocation, value);
    }

    /**
     * Type 1 selects the cup warp, type 2 the drip warp, and any other value the body warp.
     */
    public void setSelectedMagicType(int type) {
        // Written to the static first, so onInit of this or any other instance reapplies it later.
        magicType = type;
        setInteger(selectedMagicTypeLocation, type);
    }

    /**
     * The body warp sets dis = |head.y - foot.y| / 4. It puts the waist at head.y - dis, the hip
     * at foot.y + 2*dis and the knee at foot.y + dis. With head.y 0.9 and foot.y 0.1, dis is 0.2,
     * the waist is 0.7, the hip 0.5 and the knee 0.3. Bands of height dis are centred on these
     * rows, and only rows between foot.y - dis/2 and head.y + dis/2 are warped. The layout assumes
     * head.y is greater than foot.y.
     */
    public void setHeadCenter(PointF value) {
        setPoint(headCenterLocation, value);
        // Writes a log line at error level on every call.
        Log.e("pose-distort", "head.x  = " + value.x + ", head.y = " + value.y);
    }

    /**
     * Only exactly 1 bypasses the warp and copies the input. Any other value runs switchMagicType.
     */
    public void setPassThrough(int value) {
        setInteger(passThroughLocation, value);
    }

    /**
     * In the body warp, the sideways scale always uses headCenter.x, while each band measures its
     * offset from its own landmark's x. The head band (y at or above head.y - dis/2) uses weight
     * 3*s*(1-s), the hip and foot bands use 4*s*(1-s), and all three sample toward the column. The
     * waist and knee bands use 2*s and sample away from it. With the example numbers, the foot
     * band covers y below 0.2.
     */
    public void setFootCenter(PointF value) {
        setPoint(footCenterLocation, value);
        Log.e("pose-distort", "footCenter.x  = " + value.x + ", footCenter.y = " + value.y);
    }

    /**
     * The cup warp's upper band runs from the body centre, the midpoint of head and leg, up to
     * that point mirrored about head.y. For example, with head.y 0.6 and body y 0.5, the band runs
     * from 0.5 to 0.7. It samples toward the column at cupHeadCenter.x. It also shifts vertically
     * by (y - head.y)*|y - head.y|, and above head.y this shift fades linearly to 0 at the top
     * edge, so y 0.65 gets weight 0.5.
     */
    public void setCupHeadCenter(PointF value) {
        setPoint(cupHeadCenterLocation, value);
    }

    /**
     * The lower cup band runs from the body centre mirrored about leg.y up to the body centre. It
     * samples away from the column at cupLegCenter.x, with weight 3*scale^3. It also pulls the
     * sample vertically toward leg.y. Below leg.y this vertical pull grows linearly from 0 at the
     * bottom edge to 1 at leg.y.
     */
    public void setCupLegCenter(PointF value) {
        setPoint(cupLegCenterLocation, value);
    }

    /**
     * This row splits the drip warp. Rows strictly below it, down to its mirror about dripFoot.y,
     * use the lower band. Rows from it up to its mirror about dripTop.y use the upper band. This
     * layout assumes the circle lies between the foot and the top.
     */
    public void setDripCircleCenter(PointF value) {
        setPoint(dripCircleCenterLocation, value);
    }

    /**
     * The upper drip band samples away from the column at dripTopCenter.x, with weight
     * 2.5*scale^2. Its parabola starts 0.5 from the pixel at dripTop.y.
     */
    public void setDripTopCenter(PointF value) {
        setPoint(dripTopCenterLocation, value);
    }

    /**
     * The lower drip band samples toward the column at dripFootCenter.x, with weight
     * 5*scale*(1-scale). Its parabola starts 0.25 from the pixel at dripFoot.y and ends at 0 on
     * the circle row. Here scale needs a strictly positive margin, so the column edge itself gives
     * 0.
     */
    public void setDripFootCenter(PointF value) {
        setPoint(dripFootCenterLocation, value);
    }

    /**
     * Passes vertex positions through unchanged as clip coordinates and forwards the xy of the
     * texture coordinate for interpolation, so all warping happens in the fragment stage.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            " varying vec2 textureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     textureCoordinate = inputTextureCoordinate.xy;\n" +
            " }";

    /**
     * Each band builds a parabola x = a(y - top.y)^2 + top.x, with a chosen so that it is top.x at
     * the band's top row and node.x (0) at its node row. The distance from the pixel to newPos is
     * therefore |top.x| at the top row and 0 at the node row; for the cup's upper band that is
     * 0.25 at head.y and 0 at the body centre. Because normalize(dv)*length(dv) equals dv, each
     * offset is dv times that distance times the band's weight.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform vec2 headCenter;\n" +
            " uniform vec2 footCenter;\n" +
            " uniform vec2 cupHeadCenter;\n" +
            " uniform vec2 cupLegCenter;\n" +
            " uniform float effect;\n" +
            " uniform int selectedMagicType;\n" +
            " uniform vec2 dripTopCenter;\n" +
            " uniform vec2 dripFootCenter;\n" +
            " uniform vec2 dripCircleCenter;\n" +
            " uniform int passThrough;\n" +
            " \n" +
            " vec2 offset;\n" +
            " vec2 uv;\n" +
            " vec2 kneeCenter;\n" +
            " vec2 hipCenter;\n" +
            " vec2 waistCenter;\n" +
            " vec2 dv;\n" +
            " float scale;\n" +
            " vec2 node;\n" +
            " vec2 offsetY;\n" +
            " float radius;\n" +
            " float x;\n" +
            " float angle;\n" +
            " \n" +
            " vec4 cupBodyCenter;\n" +
            " \n" +
            "float getDistance(vec2 pos_src, vec2 pos_dist)\n" +
            "{\n" +
            "   float quadratic_sum = pow((pos_src.x - pos_dist.x), 2.) + pow((pos_src.y - pos_dist.y), 2.);\n" +
            "   return sqrt(quadratic_sum);\n" +
            "}\n" +
            " \n" +
            " \n" +
            " void switchMagicType() {\n" +
            "          if (selectedMagicType == 1) {\n" +
            "//              x=a(y-h)²+k  (h，k)\n" +
            "              \n" +
            "              cupBodyCenter = vec4((cupHeadCenter.x + cupLegCenter.x)/2.0,(cupHeadCenter.y + cupLegCenter.y)/2.0,0,1.0);\n" +
            "              vec2 midline = vec2(cupHeadCenter.x, textureCoordinate.y);\n" +
            "\n" +
            "              vec2 node = vec2(0.0, cupBodyCenter.y);\n" +
            "              if (textureCoordinate.y > cupBodyCenter.y && textureCoordinate.y < (2.0*cupHeadCenter.y - cupBodyCenter.y)) {\n" +
            "//                  gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "                  \n" +
            "                  vec2 dv = midline.xy - textureCoordinate.xy;\n" +
            "\n" +
            "                  vec2 topPosLeft = vec2(-0.25, cupHeadCenter.y);\n" +
            "                  float a = (node.x-topPosLeft.x)/pow(node.y - topPosLeft.y, 2.0);\n" +
            "                  vec2 newPos = vec2(a * pow(textureCoordinate.y - topPosLeft.y, 2.0) + topPosLeft.x + textureCoordinate.x, textureCoordinate.y);\n" +
            "\n" +
            "                  if (effect - abs(cupHeadCenter.x - textureCoordinate.x) >= 0.0) {\n" +
            "                      scale = (effect - abs(cupHeadCenter.x - textureCoordinate.x)) / effect;\n" +
            "                  } else {\n" +
            "                      scale = 0.0;\n" +
            "                  }\n" +
            "                  vec2 dvY = textureCoordinate.xy - vec2(textureCoordinate.x, cupHeadCenter.y);\n" +
            "                  float value;\n" +
            "                  if (textureCoordinate.y > cupHeadCenter.y) {\n" +
            "                      value = (2.0*cupHeadCenter.y - cupBodyCenter.y - textureCoordinate.y) / (2.0*cupHeadCenter.y - cupBodyCenter.y - cupHeadCenter.y);\n" +
            "                  } else {\n" +
            "                      value = 1.0;\n" +
            "                  }\n" +
            "\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate.xy, newPos) * length(dv)) * scale * 3.0 * (1.0 - scale);\n" +
            "                  offsetY = normalize(dvY) * (distance(textureCoordinate.xy, vec2(textureCoordinate.x, cupHeadCenter.y)) * length(dvY)) * value;\n" +
            "                  uv = textureCoordinate.xy + offset + offsetY;\n" +
            "                  gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "              }\n" +
            "              else if (textureCoordinate.y <= cupBodyCenter.y && textureCoordinate.y >= (2.0*cupLegCenter.y - cupBodyCenter.y)) {\n" +
            "                  \n" +
            "//                  gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "\n" +
            "                  vec2 dv = textureCoordinate.xy - midline.xy;\n" +
            "\n" +
            "                  vec2 topPosLeft = vec2(0.25, cupLegCenter.y);\n" +
            "                  float a = (node.x-topPosLeft.x)/pow(node.y-topPosLeft.y, 2.0);\n" +
            "                  vec2 newPos = vec2(a*pow(textureCoordinate.y-topPosLeft.y, 2.0)+topPosLeft.x+textureCoordinate.x, textureCoordinate.y);\n" +
            "\n" +
            "                  if (effect - abs(cupLegCenter.x - textureCoordinate.x) >= 0.0) {\n" +
            "                      scale = (effect - abs(cupLegCenter.x - textureCoordinate.x))/effect;\n" +
            "                  } else {\n" +
            "                      scale = 0.0;\n" +
            "                  }\n" +
            "                  float overvalue;\n" +
            "                  if (textureCoordinate.y < cupLegCenter.y) {\n" +
            "                      overvalue = (textureCoordinate.y - (2.0*cupLegCenter.y - cupBodyCenter.y))/(cupBodyCenter.y-cupLegCenter.y);\n" +
            "                  } else {\n" +
            "                      overvalue = 1.0;\n" +
            "                  }\n" +
            "                  vec2 dvY = vec2(textureCoordinate.x, topPosLeft.y) - textureCoordinate.xy;\n" +
            "\n" +
            "                  offset = normalize(dv)*(distance(textureCoordinate.xy,newPos)*length(dv))*scale *pow(scale, 2.0) *3.0;\n" +
            "\n" +
            "                  offsetY = normalize(dvY)*(distance(textureCoordinate.xy,vec2(textureCoordinate.x,topPosLeft.y))*length(dvY))*overvalue;\n" +
            "                  uv = textureCoordinate.xy + offset + offsetY;\n" +
            "                  gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "              } else {\n" +
            "                  gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "              }\n" +
            "     \n" +
            "          } else if (selectedMagicType == 2) {\n" +
            "              //x=a(y-h)²+k  (h，k)\n" +
            "              \n" +
            "              if(textureCoordinate.y < dripCircleCenter.y && textureCoordinate.y > (dripFootCenter.y*2.0 - dripCircleCenter.y)){\n" +
            "\n" +
            "                  vec2 midline = vec2(dripFootCenter.x,textureCoordinate.y);\n" +
            "\n" +
            "                  vec2 node = vec2(0.0,dripCircleCenter.y);\n" +
            "                  vec2 dv = midline.xy - textureCoordinate;\n" +
            "\n" +
            "                  vec2 topPosLeft = vec2(-0.25, dripFootCenter.y);\n" +
            "                  float a = (node.x-topPosLeft.x)/pow(node.y - topPosLeft.y,2.0);\n" +
            "                  vec2 newPos = vec2(a*pow(textureCoordinate.y - topPosLeft.y,2.0)+topPosLeft.x + textureCoordinate.x,textureCoordinate.y);\n" +
            "\n" +
            "                  if(effect -abs(dripFootCenter.x - textureCoordinate.x) > 0.0){\n" +
            "                      scale = (effect - abs(dripFootCenter.x - textureCoordinate.x)) / effect ;\n" +
            "                  }\n" +
            "\n" +
            "                  else{\n" +
            "                      scale = 0.0;\n" +
            "                  }\n" +
            "\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate,newPos)*length(dv))*scale*5.0*(1.0-scale);\n" +
            "                  uv =textureCoordinate + offset;\n" +
            "                  \n" +
            "                  gl_FragColor = texture2D(inputImageTexture,uv);\n" +
            "              }\n" +
            "\n" +
            "              else if(textureCoordinate.y >= dripCircleCenter.y && textureCoordinate.y<dripTopCenter.y -(dripCircleCenter.y-dripTopCenter.y)){\n" +
            "\n" +
            "                  vec2 midline = vec2(dripTopCenter.x,textureCoordinate.y);\n" +
            "                  vec2 node = vec2(0.0,dripCircleCenter.y);\n" +
            "                  vec2 dv = textureCoordinate - midline.xy;\n" +
            "\n" +
            "                  vec2 topPosLeft = vec2(0.5, dripTopCenter.y);\n" +
            "                  float a = (node.x-topPosLeft.x)/pow(node.y - topPosLeft.y,2.0);\n" +
            "                  vec2 newPos = vec2(a*pow(textureCoordinate.y - topPosLeft.y,2.0)+topPosLeft.x + textureCoordinate.x,textureCoordinate.y);\n" +
            "\n" +
            "                  if(effect -abs(dripTopCenter.x - textureCoordinate.x) > 0.0){\n" +
            "                      scale = (effect - abs(dripTopCenter.x - textureCoordinate.x)) / effect;\n" +
            "                  }\n" +
            "\n" +
            "                  else{\n" +
            "                      scale = 0.0;\n" +
            "                  }\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate,newPos)*length(dv))*pow(scale, 2.0)*2.5;\n" +
            "                  uv = textureCoordinate + offset;\n" +
            "                  \n" +
            "                  gl_FragColor = texture2D(inputImageTexture,uv);\n" +
            "              } else {\n" +
            "                  gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "              }\n" +
            "     \n" +
            "          } else {\n" +
            "              float dis = distance(headCenter.y,footCenter.y) / 4.0;\n" +
            "              kneeCenter = vec2(footCenter.x,footCenter.y + dis);\n" +
            "              hipCenter = vec2(footCenter.x,footCenter.y + dis * 2.0);\n" +
            "              waistCenter = vec2(headCenter.x, headCenter.y - dis);\n" +
            "              vec2 topPos;\n" +
            "\n" +
            "              // test point\n" +
            "                 if (getDistance(textureCoordinate.xy,headCenter.xy)  < 3.0/720.0  ||\n" +
            "                     getDistance(textureCoordinate.xy,footCenter.xy)  < 3.0/720.0  ||\n" +
            "                     getDistance(textureCoordinate.xy,hipCenter.xy)   < 3.0/720.0  ||\n" +
            "                     getDistance(textureCoordinate.xy,kneeCenter.xy)  < 3.0/720.0  ||\n" +
            "                     getDistance(textureCoordinate.xy,waistCenter.xy) < 3.0/720.0\n" +
            "                     )\n" +
            "                 {\n" +
            "                    // gl_FragColor = vec4(1.0,0.0,0.0,1.0);\n" +
            "                     // return;\n" +
            "                 }\n" +
            "\n" +
            "              if (textureCoordinate.y < (headCenter.y + dis/2.0) && textureCoordinate.y > (footCenter.y - dis/2.0)) {\n" +
            "\n" +
            "                  if ((effect - abs(headCenter.x - textureCoordinate.x)) > 0.0) {\n" +
            "                      scale = (effect - abs(headCenter.x - textureCoordinate.x)) / effect;\n" +
            "                  } else {\n" +
            "                      scale = 0.0;\n" +
            "                  }\n" +
            "                  if (textureCoordinate.y >= (headCenter.y - dis/2.0)) {\n" +
            "\n" +
            "                      vec2 midline = vec2(headCenter.x,textureCoordinate.y);\n" +
            "                      node = vec2(0.0, headCenter.y - dis/2.0);\n" +
            "\n" +
            "                      dv = midline.xy - textureCoordinate;\n" +
            "                      topPos = vec2(-0.2, headCenter.y);\n" +
            "                  float a = (node.x-topPos.x)/pow(node.y - topPos.y, 2.0);\n" +
            "                  vec2 newPos = vec2(a * pow(textureCoordinate.y - topPos.y, 2.0) + topPos.x + textureCoordinate.x, textureCoordinate.y);\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate,newPos) * length(dv)) * scale * 3.0 * (1.0-scale);\n" +
            "\n" +
            "                  } else if (textureCoordinate.y < (waistCenter.y + dis/2.0) && textureCoordinate.y >= (waistCenter.y - dis/2.0)) {\n" +
            "\n" +
            "                      vec2 midline = vec2(waistCenter.x,textureCoordinate.y);\n" +
            "                      node = vec2(0,headCenter.y - dis/2.0);\n" +
            "\n" +
            "                      dv = textureCoordinate - midline.xy;\n" +
            "                      topPos = vec2(0.2, waistCenter.y);\n" +
            "                  float a = (node.x-topPos.x)/pow(node.y - topPos.y, 2.0);\n" +
            "                  vec2 newPos = vec2(a * pow(textureCoordinate.y - topPos.y, 2.0) + topPos.x + textureCoordinate.x, textureCoordinate.y);\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate,newPos) * length(dv)) * scale * 2.0;\n" +
            "\n" +
            "                  } else if (textureCoordinate.y < (hipCenter.y + dis/2.0) && textureCoordinate.y > (hipCenter.y - dis/2.0)) {\n" +
            "\n" +
            "                      vec2 midline = vec2(hipCenter.x,textureCoordinate.y);\n" +
            "                      node = vec2(0,hipCenter.y - dis/2.0);\n" +
            "\n" +
            "                      dv = midline.xy - textureCoordinate;\n" +
            "                      topPos = vec2(-0.2, hipCenter.y);\n" +
            "                  float a = (node.x-topPos.x)/pow(node.y - topPos.y, 2.0);\n" +
            "                  vec2 newPos = vec2(a * pow(textureCoordinate.y - topPos.y, 2.0) + topPos.x + textureCoordinate.x, textureCoordinate.y);\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate,newPos) * length(dv)) * scale * 4.0 * (1.0-scale);\n" +
            "\n" +
            "                  } else if (textureCoordinate.y < (kneeCenter.y + dis/2.0) && textureCoordinate.y > (kneeCenter.y - dis/2.0)) {\n" +
            "\n" +
            "                      vec2 midline = vec2(kneeCenter.x,textureCoordinate.y);\n" +
            "                      node = vec2(0,hipCenter.y - dis/2.0);\n" +
            "\n" +
            "                      dv = textureCoordinate - midline.xy;\n" +
            "                      topPos = vec2(0.2, kneeCenter.y);\n" +
            "                  float a = (node.x-topPos.x)/pow(node.y - topPos.y, 2.0);\n" +
            "                  vec2 newPos = vec2(a * pow(textureCoordinate.y - topPos.y, 2.0) + topPos.x + textureCoordinate.x, textureCoordinate.y);\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate,newPos) * length(dv)) * scale * 2.0;\n" +
            "\n" +
            "                  } else if (textureCoordinate.y < (footCenter.y + dis/2.0)) {\n" +
            "\n" +
            "                      vec2 midline = vec2(footCenter.x,textureCoordinate.y);\n" +
            "                      node = vec2(0,footCenter.y - dis/2.0);\n" +
            "\n" +
            "                      dv = midline.xy - textureCoordinate;\n" +
            "                      topPos = vec2(-0.2, footCenter.y);\n" +
            "                  float a = (node.x-topPos.x)/pow(node.y - topPos.y, 2.0);\n" +
            "                  vec2 newPos = vec2(a * pow(textureCoordinate.y - topPos.y, 2.0) + topPos.x + textureCoordinate.x, textureCoordinate.y);\n" +
            "                  offset = normalize(dv) * (distance(textureCoordinate,newPos) * length(dv)) * scale * 4.0 * (1.0-scale);\n" +
            "                  }\n" +
            "\n" +
            "\n" +
            "                  uv = textureCoordinate + offset;\n" +
            "                  gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "\n" +
            "              } else {\n" +
            "\n" +
            "                  gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "              }\n" +
            "          }\n" +
            " }\n" +
            " \n" +
            " void main()\n" +
            "{\n" +
            "    if (passThrough == 1) {\n" +
            "        gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    } else {\n" +
            "        switchMagicType();\n" +
            "    }\n" +
            "    \n" +
            "}";
}
